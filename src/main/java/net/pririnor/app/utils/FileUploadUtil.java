package net.pririnor.app.utils;

import java.io.ByteArrayOutputStream;

import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.viewModels.ViewModelBase;
import net.pririnor.app.widget.ext.Act1;

import org.json.JSONObject;

/**
 * Uploads a screenshot: POST {HOST}/api/upload, multipart field "file"; the reply's data is the
 * image's address.
 */
public class FileUploadUtil {

    private static class UploadViewModel extends ViewModelBase {
        String url = "";

        @Override
        public void bind(JSONObject root) {
            super.bind(root);
            url = root.optString("data");
        }
    }

    /** cb runs on the main thread with the URL, or "" on failure. */
    public static void uploadData(byte[] jpeg, Act1<String> cb) {
        String boundary = "----upload" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"image.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            body.write(jpeg);
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (Exception ignored) {
            // writing to memory does not fail
        }
        UUApi.send("/api/upload", "multipart/form-data; boundary=" + boundary, body.toByteArray(), new UploadViewModel(),
                (status, vm) -> cb.run("success".equals(status) ? vm.url : ""));
    }
}
