package app.xmp;

import androidx.exifinterface.media.ExifInterface;

import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;

import java.io.IOException;

import logging.Logger2;

/**
 * Reads and writes the XMP packet of an image file. ExifInterface keeps the packet as the Xmp
 * attribute, so the rest of the file is left as it is.
 */
public final class XmpFiles {

    private XmpFiles() {
    }

    /**
     * The XMP of the file. A file without XMP, or one that cannot be read or parsed, gives empty
     * metadata; a failure is logged.
     */
    public static XMPMeta read(String path) {
        try {
            byte[] packet = new ExifInterface(path).getAttributeBytes(ExifInterface.TAG_XMP);
            if (packet != null) {
                return XMPMetaFactory.parseFromBuffer(packet);
            }
        } catch (IOException | XMPException e) {
            Logger2.INSTANCE.error(e);
        }
        return XMPMetaFactory.create();
    }

    /**
     * Replaces the XMP of the file with the given metadata. A failure is logged and leaves the
     * file unchanged.
     */
    public static void write(String path, XMPMeta metadata) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_XMP, XMPMetaFactory.serializeToString(metadata, null));
            exif.saveAttributes();
        } catch (IOException | XMPException e) {
            Logger2.INSTANCE.error(e);
        }
    }
}
