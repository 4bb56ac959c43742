package app.util;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import app.ledger.AppInfo;
import app.ledger.CompanyManager;
import app.ledger.EmergencyBackupTask;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * File access for the data files, all UTF-8 text lines. A data file is "name.dat", or "name.enc"
 * while the settings turn encryption on: update- files then hold one encrypted line per line,
 * the others are encrypted as a whole.
 */
public final class SecureFileStore {
    public static final String TAG = "SecureFileStore", logTag = TAG;

    private static ArrayList<String> lines(InputStream in) throws IOException {
        ArrayList<String> lines = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            // readLine drops "\n" and "\r\n", and closing the reader closes in.
            for (String l; (l = r.readLine()) != null; ) lines.add(l);
        }
        return lines;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }

    /**
     * Missing parent folders are created; I/O errors become unchecked, so a failed write stops the
     * caller.
     */
    private static void write(String path, byte[] data, boolean append) {
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path, append)) {
            out.write(data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String text(List<?> lines) {
        StringBuilder sb = new StringBuilder();
        // Every line, the last included, ends in '\n', so readLines gives the same lines back; a
        // line holding a break comes back as two.
        for (Object l : lines) sb.append(l).append('\n');
        return sb.toString();
    }

    /** Lines of a file; a missing file gives no lines. */
    public static ArrayList<String> readLines(String path) {
        try {
            return lines(new FileInputStream(path));
        } catch (FileNotFoundException e) {
            return new ArrayList<>();
        } catch (IOException e) {
            // Any other read error is thrown, not treated as empty.
            throw new RuntimeException(e);
        }
    }

    public static void writeAllLines(String path, List<?> lines, boolean append) {
        write(path, text(lines).getBytes(StandardCharsets.UTF_8), append);
    }

    public static void writeAllText(String path, String text) {
        write(path, text.getBytes(StandardCharsets.UTF_8), false);
    }

    public static boolean fileExists(String path) { return new File(path).exists(); }

    public static void deleteFile(String path) { new File(path).delete(); }

    public static String toEncPath(String datPath) {
        // Replaces a four-character extension: "ledger.dat" becomes "ledger.enc".
        return datPath.substring(0, datPath.length() - 4) + ".enc";
    }

    /** Reads whichever of the plain and the encrypted file is there, the plain one first. */
    public static List<String> readDbFile(String datPath) {
        String encPath = toEncPath(datPath);
        // With neither file present this reads the missing .dat and gives no lines.
        if (fileExists(datPath) || !fileExists(encPath)) return readLines(datPath);
        // The update- prefix is checked on the file name alone, not the folder.
        if (!new File(encPath).getName().startsWith("update-")) return readEncryptedLines(encPath);
        List<String> lines = readLines(encPath);
        // Each line is its own ciphertext, so encrypted lines can be appended without rewriting
        // the file.
        for (int i = 0; i < lines.size(); i++) lines.set(i, decryptString(lines.get(i)));
        return lines;
    }

    /** Writes the form the settings ask for and removes the other, so only one is ever read. */
    public static void writeDbFile(String datPath, List<?> lines) {
        boolean encrypted = CompanyManager.settings.encrypted;
        if (encrypted) writeEncryptedLines(toEncPath(datPath), lines);
        else writeAllLines(datPath, lines, false);
        // The other form is removed only after the write; a failed write throws first and leaves
        // it in place.
        deleteFile(encrypted ? datPath : toEncPath(datPath));
    }

    private static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            // %064x restores the leading zeros BigInteger drops, so there are always 64 hex
            // digits.
            return String.format("%064x", new BigInteger(1, d));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /** Hash of the lines as they are written, for the closing "h" line of a data file. */
    public static String joinAndHash(List<?> lines) { return sha256(text(lines)); }

    public static String hashPassword(String password) { return sha256(password); }

    // The key is the app's own, so backups restore on any install.
    private static byte[] crypt(int mode, byte[] data) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(AppInfo.APP_PACKAGE_NAME.getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Only the first 16 of the 32 digest bytes form the key, which makes it AES-128. A
            // wrong key or damaged data fails in doFinal and is thrown unchecked.
            c.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /** Each line becomes one line of Base64 text. */
    public static List<String> encryptAll(List<String> lines) {
        ArrayList<String> r = new ArrayList<>();
        // NO_WRAP keeps each result on one text line, so the line count is kept.
        for (String l : lines) r.add(Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, l.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
        return r;
    }

    public static String decryptString(String s) {
        // Text that is not Base64 throws IllegalArgumentException.
        return new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(s, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    public static void writeEncryptedLines(String encPath, List<?> lines) {
        write(encPath, crypt(Cipher.ENCRYPT_MODE, text(lines).getBytes(StandardCharsets.UTF_8)), false);
    }

    public static List<String> readEncryptedLines(String encPath) {
        try (InputStream in = new FileInputStream(encPath)) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // The whole file is read first, since it was encrypted as one block.
            copy(in, b);
            return lines(new ByteArrayInputStream(crypt(Cipher.DECRYPT_MODE, b.toByteArray())));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lines of the Uri's content when uri (a Uri) is given, else of the asset; none on failure. */
    public static ArrayList<String> readStreamLines(Context c, String assetName, Object uri) {
        try {
            // uri must be a Uri or null; any other object throws ClassCastException.
            return lines(uri != null ? c.getContentResolver().openInputStream((Uri) uri) : c.getAssets().open(assetName));
        } catch (IOException e) {
            FileLogger.errorWithException(logTag + "/readStreamLines", assetName + " " + uri, e);
            return new ArrayList<>();
        }
    }

    public static ArrayList<String> listAssets(Context c) {
        try {
            // The empty path lists the top level of the assets.
            return new ArrayList<>(Arrays.asList(c.getAssets().list("")));
        } catch (IOException e) {
            FileLogger.errorWithException(logTag + "/listAssets", "failed", e);
            return new ArrayList<>();
        }
    }

    public static void copyFileToUri(Context c, String srcPath, Uri dest) {
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = c.getContentResolver().openOutputStream(dest)) {
            copy(in, out);
        } catch (IOException e) {
            // Failures are only logged; the caller gets no sign of them.
            FileLogger.errorWithException(logTag + "/copyFileToUri", srcPath, e);
        }
    }

    /** Zips the files of the data folder into dir/name.zip; a failed zip is removed. */
    public static boolean zipDb(String name, String dir) {
        String zipPath = dir + "/" + name + ".zip";
        new File(dir).mkdirs();
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            // Only plain files at the top of the data folder are zipped; subfolders are skipped.
            for (File f : new File(AppInfo.baseDir).listFiles()) {
                if (!f.isFile()) continue;
                // Entries hold bare file names, which unzipDb writes back into the data folder.
                zos.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    copy(in, zos);
                }
                zos.closeEntry();
            }
            return true;
        } catch (IOException e) {
            FileLogger.errorWithException(logTag + "/zipDb", zipPath, e);
            deleteFile(zipPath);
            return false;
        }
    }

    /**
     * Restores the data folder from the zip at zipPath, or from uri when given. Unless nosave,
     * the data in place is first kept as an emergency backup by the usual rule. The zip is read
     * whole before any data file is replaced, so a broken zip changes nothing.
     */
    public static boolean unzipDb(Context c, String zipPath, Uri uri, boolean nosave) {
        // Runs on this thread and finishes before the zip is opened, even if the zip then fails.
        if (!nosave) new EmergencyBackupTask().onResult(null);
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (ZipInputStream zis = new ZipInputStream(uri != null ? c.getContentResolver().openInputStream(uri) : new FileInputStream(zipPath))) {
            for (ZipEntry e; (e = zis.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(zis, out);
                // Folder parts of entry names are dropped, so every file lands directly in the
                // data folder; of two entries with the same name, the later wins.
                files.put(AppInfo.baseDir + "/" + new File(e.getName()).getName(), out.toByteArray());
            }
        } catch (IOException e) {
            FileLogger.errorWithException(logTag + "/unzipDb", zipPath, e);
            return false;
        }
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            String path = f.getKey();
            // A failed write throws here, after earlier files were already replaced.
            write(path, f.getValue(), false);
            // The restored form of a file replaces the other form too.
            deleteFile(path.substring(0, path.length() - 4) + (path.endsWith(".enc") ? ".dat" : ".enc"));
        }
        return !files.isEmpty(); // a file that is no zip gives no entries
    }
}
