/*
 * Walks an SD card's web listing one folder at a time and downloads the photos the user checks.
 * loadFolder fetches a folder page, pulls its links with LINK and fills the parallel urls and
 * names lists behind the list view. Tapping a folder pushes the current URL on folderStack and
 * loads the folder, and back pops it. Done collects the checked photo URLs and starts one download
 * each into a local folder. onDownloadFinished counts these down through pendingCount, then
 * returns the arrived paths and closes.
 */
package obroto.com.picmephotolivetest.ManualUpload.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.DialogUtil;

/**
 * Browses the folders of a Wi-Fi SD card through the web page the card serves at
 * ApiUrls.wifiSdcardUrl: each link ending in "/" is a folder, each link to a .jpg/.jpeg file a
 * photo. The chosen photos are downloaded and their local paths handed back as "paths".
 */
public class WifiSdcardWebActivity extends AppCompatActivity {

    /**
     * Captures a double-quoted href value with no ? or # in it; a link such as href="a.jpg?x=1"
     * does not match at all. It is case-insensitive, so HREF= is found too.
     */
    private static final Pattern LINK = Pattern.compile("href=\"([^\"?#]+)\"", Pattern.CASE_INSENSITIVE);

    private Context context;
    private TextView pathView;
    private ListView fileListView;
    private ArrayAdapter<String> fileAdapter;
    /**
     * names is the adapter's backing list and urls holds the full link at the same index, so the
     * two are cleared and added to together.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<String> urls = new ArrayList<>();
    /**
     * URLs of the folders to return to on back; the top is the parent of currentUrl.
     */
    private final LinkedList<String> folderStack = new LinkedList<>();
    private String currentUrl;
    private final ArrayList<String> paths = new ArrayList<>();
    /**
     * Downloads not yet ended, whether they succeed or fail; set before any download starts.
     */
    private int pendingCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.wifi_sdcard_web);
        pathView = findViewById(R.id.wifi_sdcard_path);
        fileListView = findViewById(R.id.wifi_sdcard_list);
        Button doneButton = findViewById(R.id.wifi_sdcard_done);
        fileAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names);
        fileListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        fileListView.setAdapter(fileAdapter);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only entries ending in "/" are folders; a photo tap just toggles its check mark
                // through the multiple-choice mode.
                if (urls.get(position).endsWith("/")) {
                    folderStack.push(currentUrl);
                    loadFolder(urls.get(position));
                }
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadChecked();
            }
        });
        loadFolder(ApiUrls.wifiSdcardUrl);
    }

    private void loadFolder(final String url) {
        currentUrl = url;
        pathView.setText(Uri.parse(url).getPath());
        DialogUtil.showProgressDialog(context, "加载中", "");
        AndroidNetworking.get(url).build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String page) {
                DialogUtil.dismissProgressDialog();
                names.clear();
                urls.clear();
                // Checked positions refer to the old entries, so they are dropped with them.
                fileListView.clearChoices();
                Matcher matcher = LINK.matcher(page);
                while (matcher.find()) {
                    String href = matcher.group(1);
                    String lower = href.toLowerCase();
                    // lower lets .JPG and .JPEG pass as well; ".." links and any other file type
                    // are skipped.
                    if (href.startsWith("..") || !(lower.endsWith("/") || lower.endsWith(".jpg") || lower.endsWith(".jpeg"))) continue;
                    try {
                        String link = new URL(new URL(url), href).toString();
                        // Links back up to this folder or its parents are not entries of it.
                        if (!link.startsWith(url) || link.equals(url)) continue;
                        urls.add(link);
                        // The shown name is the decoded rest after the folder URL, so
                        // ".../IMG%201.JPG" shows as "IMG 1.JPG".
                        names.add(Uri.decode(link.substring(url.length())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fileAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ANError anError) {
                DialogUtil.dismissProgressDialog();
                Toast.makeText(context, "无法连接WiFi SD卡", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void downloadChecked() {
        ArrayList<String> chosen = new ArrayList<>();
        SparseBooleanArray checked = fileListView.getCheckedItemPositions();
        for (int i = 0; i < urls.size(); i++) {
            // Checked folders are left out.
            if (checked.get(i) && !urls.get(i).endsWith("/")) chosen.add(urls.get(i));
        }
        if (chosen.size() == 0) {
            Toast.makeText(context, "请选择照片", Toast.LENGTH_SHORT).show();
            return;
        }
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PHOTOAPP/wifiSdcard/";
        // mkdirs also creates any missing parents of the target folder.
        new File(dir).mkdirs();
        DialogUtil.showProgressDialog(context, "下载中", "");
        paths.clear();
        pendingCount = chosen.size();
        for (String url : chosen) {
            final String fileName = Uri.decode(url.substring(url.lastIndexOf("/") + 1));
            final String path = dir + fileName;
            AndroidNetworking.download(url, dir, fileName).build().startDownload(new DownloadListener() {
                @Override
                public void onDownloadComplete() {
                    paths.add(path);
                    onDownloadFinished();
                }

                @Override
                public void onError(ANError anError) {
                    Toast.makeText(context, "下载失败：" + fileName, Toast.LENGTH_SHORT).show();
                    // A failed file still counts down, so the dialog closes once every download
                    // has ended.
                    onDownloadFinished();
                }
            });
        }
    }

    /**
     * When the last download has ended, the paths of those that arrived go back to the caller.
     */
    private void onDownloadFinished() {
        // With three downloads, the first two calls leave 2 and then 1 and return; the third
        // reaches 0 and sends back paths, which holds only the files that arrived and may be
        // empty.
        if (--pendingCount > 0) return;
        DialogUtil.dismissProgressDialog();
        setResult(RESULT_OK, new Intent().putExtra("paths", paths));
        finish();
    }

    @Override
    public void onBackPressed() {
        // At the first folder loaded there is nothing to pop, so back leaves the screen the usual
        // way.
        if (folderStack.isEmpty()) {
            super.onBackPressed();
        } else {
            loadFolder(folderStack.pop());
        }
    }
}
