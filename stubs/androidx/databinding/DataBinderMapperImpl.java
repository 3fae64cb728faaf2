// Stand-in for the class the data-binding annotation processor writes (not run here): the app's
// mapper that DataBindingUtil loads, merging the module's own mapper, com.gardelio.DataBinderMapperImpl.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.gardelio.DataBinderMapperImpl());
    }
}
