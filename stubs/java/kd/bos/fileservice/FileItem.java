// Host stand-in: a file to upload.
package kd.bos.fileservice;

import java.io.InputStream;

public class FileItem {

    final String name;
    final String path;
    final InputStream in;

    public FileItem(String name, String path, InputStream in) {
        this.name = name;
        this.path = path;
        this.in = in;
    }
}
