/*
 * Builds the share chooser Intent, declares the callback that background copy tasks use to report
 * progress, and picks non-clashing names.
 */
package app.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;


import java.util.ArrayList;

public class ShareIntents {
    /**
     * The user can send the URI or save it as a new document. Both intents grant read and write
     * access to it.
     */
    public Intent createShareIntent(Uri uri, String title, String type) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.setType(type);

        Intent exportIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        exportIntent.setType(type);
        exportIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        exportIntent.putExtra(Intent.EXTRA_STREAM, uri);
        exportIntent.putExtra(Intent.EXTRA_TITLE, title);

        Intent shareInstead = Intent.createChooser(sendIntent, null);
        ArrayList<Intent> initialIntents = new ArrayList<>();
        initialIntents.add(exportIntent);
        Parcelable[] parcelableArray = initialIntents.toArray(new Parcelable[0]);
        shareInstead.putExtra(Intent.EXTRA_INITIAL_INTENTS, parcelableArray);
        return shareInstead;
    }

    /**
     * Copy flows call onPrepare on the caller's thread before starting the worker. They call
     * onFinish from the worker when it is done.
     */
    public interface ShareCallback {
        void onPrepare();

        void onFinish();
    }

    /**
     * Tries baseName, then baseName_2, baseName_3 and so on. A candidate equal to name counts as
     * free. Example: usedNames ["Scan","Scan_2"] with name "X" gives "Scan_3". With name "Scan_2"
     * it gives "Scan_2".
     */
    public String uniqueName(String name, String baseName, ArrayList<String> usedNames) {
        int currentNumber = 1;
        String possibleName = baseName;
        boolean alreadyUsed = true;
        while (alreadyUsed) {
            alreadyUsed = false;
            for (String usedName : usedNames) {
                if (usedName.equals(possibleName)) {
                    if (!name.equals(possibleName)) {
                        alreadyUsed = true;
                    }
                    break;
                }
            }
            if (!alreadyUsed) {
                break;
            }
            currentNumber += 1;
            possibleName = baseName + "_" + currentNumber;
        }
        return possibleName;
    }
}
