// Stand-in for the folioreader fork's reader screen: unpacks the EPUB, reads its spine (container.xml, OPF) and
// shows one chapter at a time in a WebView, served from 127.0.0.1 on the reader's port (files directly if the
// port is unset or taken). Follows the screen orientation; HFolioActivity/VFolioActivity fix it.
package com.folioreader.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.folioreader.Config;
import com.folioreader.FolioReader;
import com.folioreader.model.locators.ReadLocator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import fi.iki.elonen.NanoHTTPD;

public class FolioActivity extends Activity {
    public static final String EXTRA_BOOK_PATH = "com.folioreader.extra.BOOK_PATH";
    private static final int REQUEST_STORAGE = 1;

    private FolioReader reader;
    private WebView webView;
    private String bookPath;
    private String bookId;
    private File bookDir;
    private final List<String> chapters = new ArrayList<>();
    private int chapter;
    private BookServer server;

    /** The orientation the reader asks for. */
    protected int getReaderOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }

    @Override
    protected void attachBaseContext(Context base) {
        Locale locale = FolioReader.attachReader(this).getLocale();
        if (locale != null) {
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            configuration.setLocale(locale);
            base = base.createConfigurationContext(configuration);
        }
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reader = FolioReader.attachReader(this);
        setRequestedOrientation(getReaderOrientation());
        setContentView(buildLayout(reader.getConfig()));
        bookPath = getIntent().getStringExtra(EXTRA_BOOK_PATH);
        if (bookPath == null) {
            finish();
            return;
        }
        if (reader.isNeedPermissionExternalStorage() && Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else {
            loadBook();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_STORAGE) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadBook();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (server != null) {
            server.stop();
            server = null;
        }
        if (reader != null) {
            reader.readerClosed(this, isFinishing());
        }
        super.onDestroy();
    }

    private View buildLayout(Config config) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(this);
        webView.getSettings().setAllowFileAccess(true);
        // Font sizes 0..4 read at 80%..120%, 2 being normal.
        webView.getSettings().setTextZoom(80 + 10 * Math.max(0, Math.min(4, config.getFontSize())));
        if (config.isNightMode()) {
            root.setBackgroundColor(Color.BLACK);
            webView.setBackgroundColor(Color.BLACK);
        }
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // Chapters change only through these two buttons, unlike FolioReader, where chapters are
        // pages swiped in a pager.
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        Button previous = new Button(this);
        previous.setText("\u2039");
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChapter(chapter - 1);
            }
        });
        Button next = new Button(this);
        next.setText("\u203A");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChapter(chapter + 1);
            }
        });
        bar.addView(previous, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(next, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void loadBook() {
        final File book = new File(bookPath);
        String name = book.getName();
        bookId = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        bookDir = new File(new File(getCacheDir(), "folioreader"), Integer.toHexString(book.getAbsolutePath().hashCode()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> spine = new ArrayList<>();
                try {
                    unzip(book, bookDir);
                    spine.addAll(readSpine(bookDir));
                } catch (Exception e) {
                    spine.clear();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (spine.isEmpty()) {
                            finish();
                            return;
                        }
                        chapters.addAll(spine);
                        startServer();
                        ReadLocator start = reader.getReadLocator();
                        // Resumes at the start of the saved chapter, whereas FolioReader also
                        // returns to the saved place within it.
                        int index = start != null && bookId.equals(start.getBookId()) ? chapters.indexOf(start.getHref()) : 0;
                        showChapter(Math.max(0, index));
                    }
                });
            }
        }, "folioreader-unpack").start();
    }

    private void startServer() {
        int port = reader.getPortNumber();
        if (port <= 0) {
            return;
        }
        try {
            server = new BookServer(port, bookDir);
            server.start();
        } catch (IOException e) {
            server = null;
        }
    }

    private void showChapter(int index) {
        if (index < 0 || index >= chapters.size()) {
            return;
        }
        chapter = index;
        String href = chapters.get(index);
        if (server != null) {
            webView.loadUrl("http://127.0.0.1:" + reader.getPortNumber() + "/" + href);
        } else {
            webView.loadUrl(Uri.fromFile(new File(bookDir, Uri.decode(href))).toString());
        }
        reader.readerMoved(new ReadLocator(bookId, href));
    }

    private static void unzip(File zip, File target) throws IOException {
        String root = target.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(target, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the book: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    // Chapter hrefs in reading order, relative to the book root, as written in the OPF.
    private static List<String> readSpine(File bookDir) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document container = factory.newDocumentBuilder().parse(new File(bookDir, "META-INF/container.xml"));
        Element rootFile = (Element) container.getElementsByTagNameNS("*", "rootfile").item(0);
        String opfPath = rootFile.getAttribute("full-path");
        String opfDir = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
        Document opf = factory.newDocumentBuilder().parse(new File(bookDir, opfPath));
        Map<String, String> manifest = new HashMap<>();
        NodeList items = opf.getElementsByTagNameNS("*", "item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            manifest.put(item.getAttribute("id"), item.getAttribute("href"));
        }
        List<String> spine = new ArrayList<>();
        NodeList refs = opf.getElementsByTagNameNS("*", "itemref");
        for (int i = 0; i < refs.getLength(); i++) {
            String href = manifest.get(((Element) refs.item(i)).getAttribute("idref"));
            if (href != null) {
                spine.add(opfDir + href);
            }
        }
        return spine;
    }

    private static class BookServer extends NanoHTTPD {
        private final File root;

        BookServer(int port, File root) {
            super("127.0.0.1", port);
            this.root = root;
        }

        @Override
        public Response serve(IHTTPSession session) {
            try {
                File file = new File(root, session.getUri());
                if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "not found");
                }
                InputStream in = new FileInputStream(file);
                return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()), in, file.length());
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, e.getMessage());
            }
        }
    }
}
