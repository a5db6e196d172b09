/*
 * Checks under Robolectric that the FileProvider behind AUTHORITY turns a file written to the
 * app's files directory into a content URI, that reading that URI through the ContentResolver
 * returns the written bytes, and that getUriForFile rejects a file in the cache directory with
 * IllegalArgumentException.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionsProviderTest {
    private static final String AUTHORITY = "com.braronor.ylcs.sy37.fileprovider";

    @Test
    public void sharesAppFilesAndRefusesOthers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "save.txt");
        Files.write(file.toPath(), "saved".getBytes(StandardCharsets.UTF_8));

        Uri uri = FileProvider.getUriForFile(app, AUTHORITY, file);
        assertEquals("content", uri.getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals("saved", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The cache file is never created, since getUriForFile only matches the path against the
        // provider's roots; the exception therefore shows that the cache directory is not one of
        // them.
        assertThrows(IllegalArgumentException.class,
                () -> FileProvider.getUriForFile(app, AUTHORITY, new File(app.getCacheDir(), "other.txt")));
    }
}
