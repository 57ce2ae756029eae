package obroto.com.picmephotolivetest.adapter;

/**
 * Upload progress entry for one file. The adapter creates it with uploadedBytes 0 and a name taken
 * after the last "/".
 */
public class UploadedFile {

    private String fileName, ossUrl, ossKey;
    private long uploadedBytes;

    public String getOssKey() {
        return ossKey;
    }

    public void setOssKey(String ossKey) {
        this.ossKey = ossKey;
    }

    public String getOssUrl() {
        return ossUrl;
    }

    public void setOssUrl(String ossUrl) {
        this.ossUrl = ossUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    public void setUploadedBytes(long uploadedBytes) {
        this.uploadedBytes = uploadedBytes;
    }
}
