package ma.lib;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device memory, read from /proc/meminfo.
 */
public class MemoryUtils {

    /**
     * Total and available memory in MB; 0 for a value that can't be read.
     */
    public static int[] getSystemMemory() {
        long totalKb = 0;
        long availableKb = 0;
        long freeKb = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    totalKb = parseKb(line);
                } else if (line.startsWith("MemAvailable:")) {
                    availableKb = parseKb(line);
                } else if (line.startsWith("MemFree:")) {
                    freeKb = parseKb(line);
                }
            }
        } catch (IOException e) {
            // the values read so far are kept
        } finally {
            IoUtils.closeQuietly(reader);
        }
        // Kernels before 3.14 have no MemAvailable line.
        if (availableKb == 0) {
            availableKb = freeKb;
        }
        return new int[] {
                (int) (totalKb / 1024), (int) (availableKb / 1024)
        };
    }

    // A line reads like "MemTotal:        3882468 kB".
    private static long parseKb(String line) {
        String[] parts = line.split("\\s+");
        try {
            return parts.length > 1 ? Long.parseLong(parts[1]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
