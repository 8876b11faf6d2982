/*
 * Gdata value construct for the optional albumType element in the photos namespace, declared
 * through the class annotation so the element can be read into an instance.
 */
package com.zalvilor.android.photoscreensaver.sources.google;

import com.google.gdata.data.ExtensionDescription;
import com.google.gdata.data.ValueConstruct;
import com.google.gdata.data.photos.Namespaces;

@ExtensionDescription.Default(nsAlias = "gphoto", nsUri = "http://schemas.google.com/photos/2007", localName = GphotoAlbumType.XML_NAME)
public class GphotoAlbumType extends ValueConstruct {

    static final String XML_NAME = "albumType";

    public GphotoAlbumType() {
        this(null);
    }

    public GphotoAlbumType(final String value) {
        super(Namespaces.PHOTOS_NAMESPACE, XML_NAME, null, value);
        setRequired(false);
    }

    /**
     * Starts from the annotation-derived description and overrides its required and repeatable
     * flags with the arguments.
     */
    public static ExtensionDescription getDefaultDescription(final boolean required, final boolean repeatable) {
        final ExtensionDescription desc = ExtensionDescription.getDefaultDescription(GphotoAlbumType.class);
        desc.setRequired(required);
        desc.setRepeatable(repeatable);
        return desc;
    }

    @Override
    public String toString() {
        return "{GphotoAlbumType value=" + getValue() + "}";
    }
}
