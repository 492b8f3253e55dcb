/*
 * Checks that a synchronous ProcessExecutionEngine.execute call returns true when the command
 * writes a megabyte to both standard output and standard error. It needs a Unix shell.
 */
package com.zallador.natural.filetransfer.misc.internal;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessExecutionEngineTest {

    @TempDir
    Path dir;

    @Test
    void aSynchronousCommandRunsToItsEndWhateverItWrites() {
        // Only the command's last step creates this file, so its presence proves the shell got
        // past both writes.
        Path done = dir.resolve("done");
        // a megabyte on each output stream, far more than a pipe holds
        String command = "head -c 1000000 /dev/zero; head -c 1000000 /dev/zero >&2; touch '" + done + "'";
        // If an undrained pipe fills and blocks the command, the preemptive timeout fails the test
        // instead of letting it hang.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> assertTrue(ProcessExecutionEngine.execute(command, true)));
        assertTrue(Files.exists(done));
    }
}
