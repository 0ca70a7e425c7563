// Host stand-in: a file service.
package kd.bos.fileservice;

public interface FileService {

    String upload(FileItem item);
}
