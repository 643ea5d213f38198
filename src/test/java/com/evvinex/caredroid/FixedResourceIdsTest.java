/*
 * Reads the listed R source files as text and, for each constant in them, asks the app's runtime
 * resource table for the id of that name and type; the first mismatch fails the test. A running
 * type variable tracks which nested class each constant belongs to. The final count makes the test
 * fail if the patterns stop matching and almost nothing gets checked.
 */
package com.evvinex.caredroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library R classes in the tree hold fixed numbers: the resource table that the app runs with
 * has to give each of those names that same id, or their lookups load the wrong resource.
 */
@RunWith(RobolectricTestRunner.class)
public class FixedResourceIdsTest {

    private static final String[] FIXED = {
            "com/evvinex/caredroid/auth/R$string.java",
            "com/evvinex/caredroid/auth/R$id.java",
            "com/evvinex/caredroid/ktx/R$string.java",
            "com/evvinex/caredroid/ktx/R$plurals.java",
            "androidx/browser/R$dimen.java",
            "androidx/lifecycle/runtime/R$id.java",
            "com/evvinex/caredroid/careapp/ui/components/R.java",
    };

    /**
     * Matches a class header such as class R$string { or class string {; a header naming R itself
     * is skipped below, so constants keep their nested type.
     */
    private static final Pattern TYPE = Pattern.compile("class (?:R\\$)?(\\w+) \\{");
    private static final Pattern ID = Pattern.compile("(?:int )?(\\w+) = (\\d+);");

    @Test
    public void theFixedIdsOfTheTreeAreTheIdsOfTheResourceTable() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (String file : FIXED) {
            // The path is resolved against the working directory, so the test has to run from the
            // module root.
            Path path = Paths.get("src/main/java", file);
            String type = null;
            for (String line : Files.readAllLines(path)) {
                Matcher nested = TYPE.matcher(line);
                if (nested.find() && !nested.group(1).equals("R")) {
                    type = nested.group(1);
                }
                Matcher id = ID.matcher(line);
                if (id.find()) {
                    String name = id.group(1);
                    assertEquals(file + " " + name, Integer.parseInt(id.group(2)),
                            resources.getIdentifier(name, type, "com.walmart.caredroid"));
                    checked++;
                }
            }
        }
        assertTrue(checked > 900);
    }
}
