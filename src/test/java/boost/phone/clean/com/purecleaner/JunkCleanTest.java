/*
 * Robolectric tests of the junk clean screen. Each one builds JunkItems over real temporary
 * folders and passes them to CleanJunkActivity through a parcelled intent. It waits until that
 * screen starts ResultActivity, then checks that the folders are gone and checks the freed size,
 * both in the result intent and as shown on the result screen.
 */
package boost.phone.clean.com.purecleaner;

import android.content.Intent;
import android.os.Parcel;
import android.text.format.Formatter;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;

import boost.phone.clean.R;
import boost.phone.clean.com.purecleaner.model.JunkItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates tmp/name/sub/junk.tmp and returns tmp/name, so a test passes only if the clean
     * removes folders that are nested and not empty.
     */
    private File folder(String name) throws Exception {
        File dir = tmp.newFolder(name, "sub");
        assertTrue(new File(dir, "junk.tmp").createNewFile());
        return dir.getParentFile();
    }

    private JunkItem junk(File dir, long size, String pkg) {
        JunkItem item = new JunkItem();
        item.setName(dir.getPath());
        item.setSize(size);
        item.setPackageName(pkg);
        return item;
    }

    private Intent clean(ArrayList<JunkItem> junks) throws Exception {
        // the system delivers the intent parcelled, which joins the children into the name
        Parcel parcel = Parcel.obtain();
        CleanJunkActivity.createIntent(RuntimeEnvironment.getApplication(), junks).writeToParcel(parcel, 0);
        // Rewinds to the start before reading, or createFromParcel would begin reading where the
        // write ended.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        // setup runs create, start and resume; nextStarted then waits until the clean screen hands
        // over to ResultActivity and checks that it did.
        return Idle.nextStarted(Robolectric.buildActivity(CleanJunkActivity.class, intent).setup().get(),
                ResultActivity.class);
    }

    @Test
    public void cleaningDeletesTheFoldersAndShowsTheSummedSize() throws Exception {
        File a = folder("a"), b = folder("b"), c = folder("c");
        JunkItem parent = junk(a, 1000L, "ad");
        // The child b has size 0 but its folder must still be deleted; the expected total is 1000
        // from a plus 2345 from c, which is 3345.
        parent.getChildren().add(junk(b, 0L, "ad"));
        ArrayList<JunkItem> junks = new ArrayList<>();
        junks.add(parent);
        junks.add(junk(c, 2345L, RuntimeEnvironment.getApplication().getPackageName()));

        // The first delete is slower than the animation: the result still waits for every size.
        PrintStream log = ShadowLog.stream;
        // Replaces Robolectric's log output. The first line that mentions FileUtil blocks
        // whichever thread logged it for 3 s, and every line is discarded.
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
            private boolean slowed;

            @Override
            public void println(String line) {
                if (!slowed && line.contains("FileUtil")) {
                    slowed = true;
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        };
        Intent result;
        try {
            result = clean(junks);
        } finally {
            // ShadowLog.stream is static, so it is restored in finally; otherwise a failed wait
            // would leave later tests with the slow, discarding stream.
            ShadowLog.stream = log;
        }
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertFalse(c.exists());
        assertEquals(3345L, result.getLongExtra("size_key", -1));

        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertEquals(Formatter.formatFileSize(screen, 3345L) + " freed",
                ((TextView) screen.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void cleaningNothingStillEndsOnTheResult() throws Exception {
        // An empty list must still reach ResultActivity, with size_key 0 rather than the -1
        // default that would mean it is missing.
        assertEquals(0L, clean(new ArrayList<JunkItem>()).getLongExtra("size_key", -1));
    }
}
