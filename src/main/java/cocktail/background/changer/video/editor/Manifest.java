/*
 * Holds permission names as string constants: one scoped to this app's package and the platform's
 * external storage write permission.
 */
package cocktail.background.changer.video.editor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "cocktail.background.changer.video.editor.permission.C2D_MESSAGE";
        public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    }
}
