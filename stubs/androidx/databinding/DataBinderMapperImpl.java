// What the data-binding annotation processor writes for the app module (the processor is not
// served here): the mapper DataBindingUtil loads, merging the app's own layout mapper.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.gardelio.DataBinderMapperImpl());
    }
}
