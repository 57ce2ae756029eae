package obroto.com.picmephotolivetest.adapter;

/**
 * Upload progress entry for one file: its name (after the last "/"), progress in percent and upload
 * status. The adapter creates it with progress 0.
 */
public class UploadedFile {

    private String fileName, status, ossKey;
    private long progress;

    public String getOssKey() {
        return ossKey;
    }

    public void setOssKey(String ossKey) {
        this.ossKey = ossKey;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }
}
