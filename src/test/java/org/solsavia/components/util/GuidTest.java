/*
 * Under Robolectric, the test stores a uid through UidXmlParser and checks that it reads back. It
 * then calls GUID.getUid with a listener that collects each uid it is told. The test expects the
 * returned uid to differ from the stored one and the listener to hear it once, and
 * data/uid_info.xml to hold it.
 */
package org.solsavia.components.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.solsavia.components.xml.UidXmlParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * C6: the uid is kept in data/uid_info.xml and a change of it is told to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidTest {

    @Test
    public void storedUidIsReadBackAndAChangeIsTold() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new UidXmlParser(context).createXml(Collections.singletonMap(UidXmlParser.TAG_UID, "old-uid"));
        assertEquals("old-uid", new UidXmlParser(context).getUid());

        // Final, so that the anonymous listener below can add to it.
        final List<String> changes = new ArrayList<String>();
        String uid = GUID.getUid(context, new GUID.UidChangedListener() {
            @Override
            public void onChanged(String newUid) {
                changes.add(newUid);
            }
        });

        assertNotEquals("old-uid", uid);
        // Equality with a one-element list requires exactly one onChanged call, carrying the
        // returned uid.
        assertEquals(Collections.singletonList(uid), changes);
        File file = new File(FileUtil.getDir(context, "data/"), "uid_info.xml");
        // Reads the raw file as UTF-8, so the check covers what was written to disk, not just what
        // the parser returns.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("<uid>" + uid + "</uid>"));
        assertEquals(uid, new UidXmlParser(context).getUid());
    }
}
