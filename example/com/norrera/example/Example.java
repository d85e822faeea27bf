/*
 * Runs as a single JUnit test. Blank and # lines are skipped, each other line is echoed and passed
 * to the App method its first word names, and any other first word is treated as a plugin service
 * whose action is the second word.
 */
package com.norrera.example;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: launches Norrera under Robolectric, then runs the steps file named by the
 * steps property, one step a line (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // Android log output goes to standard output, interleaved with the echoed steps.
        ShadowLog.stream = System.out;
        App app = App.start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("steps")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            app.print("> " + line);
            // A limit of 3 keeps spaces inside the third part: "Push register [1, 2]" gives Push,
            // register and "[1, 2]".
            String[] step = line.trim().split("\\s+", 3);
            switch (step[0]) {
                case "open": app.open(step[1]); break;
                case "pause": app.pause(); break;
                case "resume": app.resume(); break;
                case "result": app.result(Integer.parseInt(step[1]), new JSONObject(step.length > 2 ? step[2] : "{}")); break;
                // Uses everything after the four letters of "push", so JSON containing spaces
                // stays whole.
                case "push": app.push(new JSONObject(line.trim().substring(4))); break;
                case "tap": app.tap(); break;
                case "refresh": app.refresh(); break;
                case "messages": app.messages(step[1]); break;
                // Args default to an empty JSON array.
                default: app.exec(step[0], step[1], step.length > 2 ? step[2] : "[]");
            }
        }
    }
}
