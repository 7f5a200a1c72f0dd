package analytics.uploader;

import com.yahoo.uda.yi13n.impl.TransferManager;

import java.util.Comparator;

/**
 * Orders transfer file names by the timestamp before their extension.
 * Files with older timestamps come first.
 */
public class FileNameComparator implements Comparator {

    public FileNameComparator (TransferManager transferManager) {
        // No-op constructor
    }

    @Override
    public int compare(Object f1, Object f2) {
        String s1 = (String) f1;
        String s2 = (String) f2;
        // Names need a numeric prefix before ".YI13N"; otherwise substring or parseLong throws.
        // For example, "42.YI13N" yields 42.
        String i1 = s1.substring(0, s1.indexOf(".YI13N"));
        String i2 = s2.substring(0, s2.indexOf(".YI13N"));
        return (Long.parseLong(i1) - Long.parseLong(i2)  > 0) ? 1 : -1;
    }
}
