package bgs.geophys.library.File;

import java.io.File;

/**
 * Where the programs keep their files.
 */
public class FileNameConstants {

    /**
     * Gets the path of a configuration file, which lies in a hidden folder named after its group
     * under the user's home folder, e.g. ~/.dl/GDASDefaults.txt. The folder is created if it is
     * missing, so the file can be written straight away.
     * @param group name of the group of programs that share the folder, e.g. "dl"
     * @param name name of the file
     * @return the path of the file (the file itself need not exist)
     */
    public static String getConfigFileName(String group, String name) {
        File folder = new File(System.getProperty("user.home"), "." + group);
        if (!folder.isDirectory()) {
            // A failure shows later, when the file cannot be opened.
            folder.mkdirs();
        }
        return new File(folder, name).getPath();
    }
}
