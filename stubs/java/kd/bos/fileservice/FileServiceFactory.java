// Host stand-in: the image file service; keeps nothing and answers the path the file would have.
package kd.bos.fileservice;

public class FileServiceFactory {

    public static FileService getImageFileService() {
        return item -> item.path;
    }
}
