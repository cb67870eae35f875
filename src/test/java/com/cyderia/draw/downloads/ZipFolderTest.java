package com.cyderia.draw.downloads;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipFolderTest
{
    @TempDir
    Path tmp;

    @Test
    void zipsAFolderAndUnzipsItBackToTheSameContent() throws Exception
    {
        Path src = tmp.resolve("src");
        Files.createDirectories(src.resolve("img"));
        Files.writeString(src.resolve("a.txt"), "alpha");
        Files.writeString(src.resolve("img/b.txt"), "beta");
        File zip = tmp.resolve("out.zip").toFile();

        ZipFolder zf = new ZipFolder();
        zf.doZip(src.toString(), zip.getPath());
        assertTrue(zf.isZipped(zip));

        File out = tmp.resolve("out").toFile();
        assertEquals(out, zf.unzip(zip, out));
        assertEquals("alpha", Files.readString(out.toPath().resolve("a.txt")));
        assertEquals("beta", Files.readString(out.toPath().resolve("img/b.txt")));
    }

    @Test
    void rejectsAFileThatIsNotAZipAndEntriesOutsideTheFolder() throws Exception
    {
        ZipFolder zf = new ZipFolder();
        Path plain = tmp.resolve("plain.txt");
        Files.writeString(plain, "not a zip");
        assertFalse(zf.isZipped(plain.toFile()));

        File evil = tmp.resolve("evil.zip").toFile();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(evil)))
        {
            z.putNextEntry(new ZipEntry("../escaped.txt"));
            z.write("x".getBytes());
        }
        File out = tmp.resolve("inner").toFile();
        assertEquals(out, zf.unzip(evil, out));
        assertFalse(Files.exists(tmp.resolve("escaped.txt")));
    }
}
