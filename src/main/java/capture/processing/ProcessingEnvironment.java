package capture.processing;

import android.content.Context;

import db.MideDexLibrary;

public class ProcessingEnvironment {
    public Context context;
    /**
     * Every environment shares the single MideDexLibrary INSTANCE; TagResultProcessor uses it to
     * transform poses.
     */
    public MideDexLibrary mathEngine = MideDexLibrary.INSTANCE;
    public ProcessingEnvironment(Context context) {
        this.context = context;
    }

}
