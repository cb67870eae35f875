/*
 * Loads and saves a workbook through Java stream code and native library calls, and hands files
 * older than FIRST_FAST_VERSION to the inherited gzip page reader. A load reads the header and
 * then has the native library extract the page records into a temp file. readPages parses that
 * file page by page, then asks the native library to restore each page's background image into the
 * image cache swap directory. A save runs the reverse path: flush the cache, write the header and
 * pages to a temp file, have the native library store the page data and background images, then
 * delete the temp file and optionally zip. The version-gated fields and the int type tag written
 * before each element must stay identical between the write and read sides.
 */
package com.cyderia.draw.fileIO;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.ImageCacheManager;
import com.cyderia.draw.PageData;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.WorkBook;
import com.cyderia.draw.drawshape.ArrowLine;
import com.cyderia.draw.drawshape.CircleShape;
import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.FreeFormShape;
import com.cyderia.draw.drawshape.GraphShape;
import com.cyderia.draw.drawshape.ImageObject;
import com.cyderia.draw.drawshape.MoviePlayer;
import com.cyderia.draw.drawshape.PolyLine;
import com.cyderia.draw.drawshape.PolygonShape;
import com.cyderia.draw.drawshape.RectangleShape;
import com.cyderia.draw.drawshape.RoundedRectangleShape;
import com.cyderia.draw.drawshape.SVGFillShape;
import com.cyderia.draw.drawshape.ShapePageElement;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.swing.JOptionPane;

public class FastWorkBookFile extends WorkBookFile {
    
    /**
     * Singleton image cache; its swap directory name is passed to the native image load and save
     * calls.
     */
    private final ImageCacheManager cacheManager;
    private String wtFilename = "";
    
    /**
     * Runs once, when the class is first loaded, so the native library is in place before any
     * native method below is called. If loading throws, the error is shown in a dialog and file IO
     * support is switched off in DrawDomain instead of propagating, so the class still
     * initialises.
     */
    static
    {
        try
        {
            ResourceManager.getInstance().loadFastWorkbookLibrary();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            JOptionPane.showMessageDialog(null,ResourceManager.getInstance().getErrorString("NoWorkbookLib"));
            DrawDomain.getInstance().disableFileIOSupport();
        }
    }
    
    /**
     * The version is assigned before doVersionInfo runs, so that call sees PAGE_SIZE_VERSION.
     */
    public FastWorkBookFile(String pfilename, WorkBook pworkBook) {
        super(pfilename, pworkBook);
        cacheManager = ImageCacheManager.getInstance();
        this.version = PAGE_SIZE_VERSION;
        doVersionInfo();
    }
    
    /**
     * Same setup as the two-argument constructor, plus canCreateDirectory. The saveAs value itself
     * is never read; only the choice of this overload matters.
     */
    public FastWorkBookFile(String pfilename, WorkBook pworkBook,boolean saveAs)
    {
        super(pfilename,pworkBook);
        cacheManager = ImageCacheManager.getInstance();
        version = PAGE_SIZE_VERSION;
        doVersionInfo();
        canCreateDirectory();
    }
    
    /**
     * Lets the caller pick the format version instead of PAGE_SIZE_VERSION. It is assigned before
     * doVersionInfo runs.
     */
    public FastWorkBookFile(String pfilename, WorkBook pworkBook, double pVersion)
    {
        super(pfilename,pworkBook);
        cacheManager = ImageCacheManager.getInstance();
        version = pVersion;
        doVersionInfo();
    }
    
    /**
     * Called once at the end of both load and save; exceptions from it are only logged.
     */
    private native void closeWorkbookFile();
    private native boolean appendWTInfo(String wtFilename, String tempfileDir);
    private native String readWTInfo(String wtFileName);
    
    /**
     * Deletes only if the file exists. The boolean result of delete is ignored, so a failed delete
     * goes unreported.
     */
    private void deleteFile(String filename) {
        File tempFile = new File(filename);
        if(tempFile.exists()) {
            tempFile.delete();
        }
    }
    
    @Override
    public boolean load() {
        // Captured before readFileHeader runs, so it holds the version this object was built with.
        recent_version = version;
        
        ImageCacheManager.getInstance().checkSwapDir();
        
        // The temp page-data path is the temp directory plus the bare workbook name. With
        // separator "/", "docs/lesson.wbk" gives getTempDirectory() + "lesson.wbk", so the temp
        // directory string must end with a separator. Any stale copy is deleted before the native
        // extract writes there.
        int sepPos = filename.lastIndexOf(System.getProperty("file.separator"));
        String tempFilename = DrawDomain.getInstance().getTempDirectory();
        if(sepPos > -1) {
            tempFilename += filename.substring(sepPos+1);
        } else {
            tempFilename += filename;
        }
        deleteFile(tempFilename);
        
        // Pages are cleared before anything is read, so a failed load leaves the workbook empty
        // rather than holding its previous pages.
        workBook.removeAllPages();
        
        BufferedInputStream inFile;
        
        try {
            FileInputStream fis= new FileInputStream(filename);
            inFile = new BufferedInputStream(fis);
        } catch(IOException e) {
            System.out.println(e.getMessage());
            return false;
        }
        {
            // On a header failure the stream is closed here and load stops with false.
            if(!readFileHeader(inFile))
            {
                try
                {
                    inFile.close();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                
                return false;
            }
        }
        //deal with old pre fast files
        if(version < FIRST_FAST_VERSION) {
            try {
                GZIPInputStream zipIn=new GZIPInputStream(inFile);
                DataInputStream in = new DataInputStream(zipIn);
                
                if(!super.readPages(in)) {
                    return false;
                }
                
                // if we get here, then everything must have succeeded
                
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // doVersionInfo is run again after the header has been read. The Java stream is closed
            // because the native call below opens the workbook by its file name.
            doVersionInfo();
            
            try
            {
                inFile.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            
            try {
                if (!loadWorkbookPageData(filename, tempFilename)) {
                    return false;
                }
            } catch(UnsatisfiedLinkError usle) {
                usle.printStackTrace();
                return false;
            }
            
            //read through the pagedata file and store the page data
            //PageData stores the oldhashcode of the background images if 'hasBackground'
            
            if(!readPages(tempFilename)) {
                System.out.println("readPages FAILED");
                return false;
            }
        }
        try {
            closeWorkbookFile();
        } catch(Exception ex) {
            System.out.println("exception closing file " + ex.getMessage());
        }
        
        return true;
    }
    
    //reads the images off disk into the imagecache
    private native boolean loadWorkbookImages(String swapFileDirName, int oldHashCode, int newHashCode);
    
    /**
     * Writes the page records into pageDataFilename; its output must follow exactly the layout
     * readPageData parses.
     */
    private native boolean loadWorkbookPageData(String workbookFilename, String pageDataFilename);
    
    /**
     * Reads a group record: a member count, that many members through readPageElement, then the
     * same version-gated trailer writePageElement emits after every element. A tag 14 member
     * recurses back here. If reading the count throws, the group is abandoned without being added.
     * A group with zero members is read in full but not added to pShapes.
     */
    protected void readDrawingGroup(Vector<TuioPageElement> pShapes, DataInputStream in,int pageNum) {
        // get the number of shapes
        int numShapes = 0;
        
        try {
            numShapes = in.readInt();
        } catch(Exception ex) {
            ex.printStackTrace();
            return;
        }
        
        // then get the shapes
        DrawingGroup dg = new DrawingGroup();
        
        for(int i = 0; i < numShapes; i++) {
            // Members go into the group's own shapes vector, not pShapes. The boolean from
            // readPageElement is ignored here, so an unrecognised member tag does not stop the
            // loop.
            readPageElement(((DrawingGroup)dg).shapes, in,pageNum);
        }
        
        // The six doubles are in AffineTransform.getMatrix order (m00, m10, m01, m11, m02, m12),
        // matching the writer.
        if(transforms) {
            try {
                double[] matrix = new double[6];
                
                for(int i = 0; i < 6; i++) {
                    matrix[i] = in.readDouble();
                }
                
                AffineTransform at = new AffineTransform(matrix);
                
                ((DrawingGroup)dg).setTransform(at);
            } catch(IOException ioe) {
                ioe.printStackTrace();
            }
        }
        if(embeddedControls) {
            try {
                
                dg.hideOnClick(in.readBoolean());
                dg.hidden(in.readBoolean());
                dg.setUsingGotoPage(in.readBoolean());
                if(dg.usingGotoPage()) {
                    dg.setGotoPage(in.readInt());
                }
                dg.setUsingLink(in.readBoolean());
                if(dg.usingLink()) {
                    String linkPath = in.readUTF();
                    if(directoryName != null)
                    {
                        // With separator "/", a stored link "a/b/notes.pdf" becomes directoryName
                        // + "/notes.pdf". A link ending in ".exe" keeps its stored path.
                        if(!linkPath.endsWith(".exe"))
                        {
                            // point the link at the file of the same name in the workbook directory
                            linkPath = directoryName + File.separator + linkPath.substring(linkPath.lastIndexOf(File.separator)+1);
                        }
                    }
                    
                    dg.setLink(linkPath);
                }
            } catch(IOException ioe) {
                ioe.printStackTrace();
            }
        }
        if(filled) {
            try {
                dg.setFilled(in.readBoolean());
                if(dg.getFilled()) {
                    // Color(int) takes only the low 24 RGB bits and makes the colour opaque, so
                    // any alpha in the stored value is dropped.
                    dg.setFillColour(new Color(in.readInt()));
                }
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
        // The reader gates the lock and clone flags on hasPolygonShapes while the writer gates
        // them on POLYGON_SHAPE_VERSION, so the two conditions must cover the same versions.
        if(hasPolygonShapes)
        {
            try
            {
                dg.setIsLocked(in.readBoolean());
                dg.setIsClone(in.readBoolean());
            }
            catch (IOException io)
            {
                io.printStackTrace();
            }
        }
        
        
        if(numShapes > 0) {
            pShapes.add((TuioPageElement)dg);
        }
    }
    
    /**
     * Parses one page record in writePageData's order: two legacy fields, origin size, optional
     * background size and posture, optional colour, page size, element list, hash code and
     * thumbnail pixels. Returns null on a negative shape count, a thumbnail length of zero or
     * less, or any exception. readPages treats null as a failed load.
     */
    private PageData readPageData(DataInputStream in, int pageNum) {
        
        double width;
        double height;
        boolean imageAvailable;
        int imageWidth = 0;
        int imageHeight = 0;
        int oldHashcode = 0;
        Color bgColour = Color.white;
        
        int[] rgbData = null;
        // Kept when the page has no background image or the file predates INTERIM_VERSION.
        String bgPosture = "stretched-to-fill";
        
        try {
            // The writer's obsolete placeholder double and boolean; they are read only to keep the
            // stream aligned.
            in.readDouble();
            in.readBoolean();
            width = in.readDouble();
            height = in.readDouble();
            
            imageAvailable = in.readBoolean();
            if(imageAvailable) {
                imageWidth = in.readInt();
                imageHeight = in.readInt();
                
                if(version >= INTERIM_VERSION) {
                    bgPosture = in.readUTF();
                }
            }
            
            // The writer emits this int when version >= BACKGROUNDCOLOUR_VERSION, so these two
            // flags must be true for exactly those versions.
            if(hasBGColour || hasPolygonShapes) {
                bgColour = new Color(in.readInt());
            }
            
            
            if(version >= INTERIM_VERSION) {
                try {
                    // The size is set on DrawDomain for every page, so the value from the last
                    // page read is the one that remains. A failure here is logged and parsing
                    // continues.
                    String psize = in.readUTF();
                    System.out.println("pagesize = "+psize);
                    DrawDomain.getInstance().setPageSize(psize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            
            int numberOfShapes = in.readInt();
            
            if(numberOfShapes < 0) {
                return null;
            }
            
            // Initial capacity is the record's count, growing by one if more are added.
            Vector<TuioPageElement> shapes = new Vector<TuioPageElement>(numberOfShapes, 1);
            
            boolean success = true;
            
            // Stops at the first unrecognised tag, because the element's length is unknown and
            // later bytes cannot be located.
            for(int j = 0; j < numberOfShapes; j++) {
                success = readPageElement(shapes, in,pageNum);
                if(success == false) {
                    break;
                }
            }
            
            if(success == true) {
                // image stuff needed 
                oldHashcode = in.readInt();
                int rgbDataLength = in.readInt();
                if(rgbDataLength <= 0) {
                    return null;
                }
                
                // For a thumbnail written by writePageData this is 95 × 130 = 12350 ints.
                rgbData = new int[rgbDataLength]; 
                
                for(int i=0; i<rgbDataLength; i++) {
                    rgbData[i] = in.readInt();
                }
            }
            
            try {
                
                // Width and height are truncated to int; for example, 1024.7 becomes 1024.
                PageData p = new PageData(shapes, imageAvailable,new Dimension((int)width, (int)height),
                        imageWidth, imageHeight,bgColour,bgPosture);
                p.oldHashCode = oldHashcode;
                
                if(rgbData != null) {
                    p.setThumbNail(rgbData);
                }
                
                return p;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        
    }
    
    /**
     * Reads the int tag and dispatches to the matching reader, so tag values must agree with
     * getShapeType on the writing side. If the tag cannot be read, shapeType stays 28, which no
     * case handles, so the default branch returns false. Tag 21 without hasPolygonShapes reads
     * nothing and still returns true.
     */
    private boolean readPageElement(Vector<TuioPageElement> shapes, DataInputStream in,int pageNum) {
        int shapeType = 28;
        
        try
        {
            shapeType = in.readInt();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        switch (shapeType)
        {
            case 21: // POLYGON SHAPE
                if(hasPolygonShapes)
                {
                    readPolygonShapeElement(shapes,in);
                }
                break;
            case 0: // POLYLINE LINE
            case 11: // POLYLINE LINE
            case 12: // POLYLINE LINE
            case 13: // POLYLINE LINE
            case 15: // POLYLINE LINE
            case 19: // POLYLINE LINE
            case 22: // POLYLINE LINE
                readPolyLine(shapes,in);
                break;
            case 1:
            case 2:
                if(transforms)
                {
                    readCircleShape(shapes,in,shapeType);
                    break;
                }
                // without transforms these fall through to the rounded rectangle reader
            case 23:
            case 24:
                 readRoundedRectangleShape(shapes,in,shapeType);
             break;     
                
            // Tag 16 goes through the same generic reader as the shapes below it.
            case 16:
                
                
                readShapePageElement(shapes, in,shapeType,pageNum);
                break;
            case 3: // RECTANGLE SHAPE
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 17:
            case 20:
            case 25:
            case 26:  
                readShapePageElement(shapes, in,shapeType,pageNum);
                break;
            case 8: // TEXT OBJECT
                readTextElement(shapes, in);
                break;
            case 14: // DRAWING GROUP
                readDrawingGroup(shapes, in,pageNum);
                break;
            case 27:
               
                readFreeFormShape(shapes, in);
                break;
            default:
                System.out.println("FastWorkBookFile::readPageElement() not a recognised shape!");
                return false;
        }
        
        return true;
    }
    
    /**
     * Reads numberOfPages page records from the extracted file into the workbook, then loads the
     * background image for each page that has one. The temp file is deleted on every exit once it
     * is open. On failure, pages already added stay in the workbook.
     */
    private boolean readPages(String pageDataFilename) {
        
        BufferedInputStream inFile;
        try {
            inFile = new BufferedInputStream(new FileInputStream(pageDataFilename));
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        }
        
        DataInputStream in = new DataInputStream(inFile);
        
        //read in page data
        for(int i = 0; i < numberOfPages; i++) {
            // Records have no length prefix, so pages must be read strictly in sequence and one
            // bad record ends the load.
            PageData p = readPageData(in, i);
            
            if(p != null) {
                try {
                    workBook.addPage(p);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("readPageData failed for page " + i);
                try {
                    inFile.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
                deleteFile(pageDataFilename);
                return false;
            }
        }
        
        //each pageData has an oldhashCode
        //loadWorkbookImages takes the swap directory name, the old hashcode and the new hashcode
       
        for(int i = 0; i < workBook.numberOfPages(); i++) {
            PageData p = workBook.pageAt(i);
            
            if(p.hasBackground) {
                if(!loadWorkbookImages(cacheManager.getSwapFileDirName(), p.oldHashCode,p.hashCode())) {
                    System.out.println("loadWorkbookImages failed");
                    try {
                        inFile.close();
                        deleteFile(pageDataFilename);
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            } else {
                System.out.println("no background");
            }
        }
        
        try {
            inFile.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
        
        deleteFile(pageDataFilename);
        
        return true;
        
    }
    
    
    /**
     * Writes the header and pages to a temp file named after the workbook with ".tmp" appended,
     * for example getTempDirectory() + "lesson.wbk.tmp". The native library then stores that file
     * as page data and stores each background image from the swap directory. The temp file is
     * deleted on every failure after creation and on success.
     */
    public boolean save() {
        int sepPos = filename.lastIndexOf(System.getProperty("file.separator"));
        String tempFilename = DrawDomain.getInstance().getTempDirectory();
        if(sepPos > -1) {
            tempFilename += filename.substring(sepPos+1) + ".tmp";
        } else {
            tempFilename += filename + ".tmp";
        }
        deleteFile(tempFilename);
        
        try {
            // The cache is flushed first so the swap directory holds the images saveWorkbookImages
            // reads. If the flush fails, nothing is written.
            cacheManager.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        BufferedOutputStream outFile;
        try {
            outFile = new BufferedOutputStream(new FileOutputStream(tempFilename));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        
        // On a header failure the stream is closed before the partial temp file is deleted.
        if(!writeFileHeader(outFile)) {
            try {
                outFile.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
            deleteFile(tempFilename);
            return false;
        }
        
        try {
            DataOutputStream out = new DataOutputStream(outFile);
            
            if(!writePages(out)) {
                deleteFile(tempFilename);
                System.out.println("!writepages");
                return false;
            }
            
            // Closing here pushes all buffered bytes to disk before the native call reads the temp
            // file.
            out.flush();
            out.close();
            
            //Save the workbook page data, using workbookFilename,tempFilename
            if(!saveWorkbookPageData(filename, tempFilename)) {
                deleteFile(tempFilename);
                System.out.println("!saveWorkbookPageData");
                return false;
            }
            
            // The array is sized for every page, but only the first numImages slots are filled.
            // Each name is the page's hashCode followed by "false"; for example, 12345 gives
            // "12345false".
            String[] imageNames = new String[numberOfPages];
            int numImages = 0;
            
            for(int i = 0; i < numberOfPages; i++) {
                if(workBook.pageAt(i).hasBackground) {
                    imageNames[numImages] = Integer.toString(workBook.pageAt(i).hashCode()) + "false";
                    numImages++;
                }
            }
            if(!saveWorkbookImages(cacheManager.getSwapFileDirName(), imageNames, numImages)) {
                deleteFile(tempFilename);
                System.out.println("!saveWorkbookImages");
                return false;
            }
        } catch(Exception e) {
            e.printStackTrace();
            deleteFile(tempFilename);
            return false;
        }
        
        try {
            outFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        deleteFile(tempFilename);
        
        try {
            closeWorkbookFile();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        
        // Zipping happens only when a workbook directory is set.
        if(directoryName != null) {
            doZip();
        }
        
        return true;
    }
    
    private native boolean saveWorkbookImages(String swapFileDirName, String[] imageNames, int numImages);
    private native boolean saveWorkbookPageData(String workbookFilename, String tempFilename);
    
    /**
     * Writes the member count, then each member through writePageElement, so every member carries
     * its own tag and trailer. The group's own trailer is added by the writePageElement call that
     * reached here. If writing the count throws, the exception is dropped and the members are
     * still written.
     */
    private void writeDrawingGroup(DrawingGroup dg, DataOutputStream out) {
        // write the number of shapes in the drawing group
        int size = dg.getSize();
        
        try {
            out.writeInt(size);
        } catch(Exception e) {
        }
        
        // then write all the drawing group shapes
        for(int i = 0; i < size; i++) {
            writePageElement((TuioPageElement)dg.shapes.elementAt(i), out);
        }
    }
    
    
    /**
     * Layout must match readPageData field for field. Returns false if an IOException occurs or
     * the background size or image details cannot be written.
     */
    protected boolean writePageData(PageData p, DataOutputStream out) {
        
        // The constant double and boolean are placeholders kept only so readers stay aligned.
        boolean scaling = true; // obsolete remove
        
        try {
            out.writeDouble(0); // obsolete remove
            out.writeBoolean(scaling); // obsolete remove
            out.writeDouble(p.getOrigin().getWidth());
            out.writeDouble(p.getOrigin().getHeight());
            
            if(!p.hasBackgroundImage()) {
                out.writeBoolean(false);
            } else {
                out.writeBoolean(true);
                try {
                    out.writeInt(p.getBackgroundWidth());
                    out.writeInt(p.getBackgroundHeight());
                } catch(Exception e) {
                    e.printStackTrace();
                    return false;
                }
                
                if(version >= INTERIM_VERSION) {
                    out.writeUTF(p.getBackgroundPosture());
                }
            }
            
            if(version >= BACKGROUNDCOLOUR_VERSION) {
                out.writeInt(p.getBackgroundColour().getRGB());
            }
            
            // Written for every version, but readPageData reads it only when version >=
            // INTERIM_VERSION.
            out.writeUTF(DrawDomain.getInstance().getPageSize());
            
            out.writeInt(p.getLines().size());
            
            
            for(int j = 0; j < p.getLines().size(); j++) {
                TuioPageElement pe = (TuioPageElement)p.getLines().elementAt(j);
                writePageElement(pe, out);
            }
            
            // write out image details
            
            try {
                // Stored so a later load can pass it to loadWorkbookImages as the old hash code.
                // It matches the "<hashCode>false" names used when saving images.
                out.writeInt(p.hashCode());
                
                // write out thumbnail information
                
                int[] rgbData = p.getThumbNail().getRGB(0,0,95,130,null,0,95);
                
                out.writeInt(rgbData.length);
                
                for(int i=0; i<rgbData.length; i++) {
                    out.writeInt(rgbData[i]);
                }
            } catch(Exception e) {
                e.printStackTrace();
                return false;
            }
            
            out.flush();
            
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Writes the tag, then the element body, then a trailer of transform, embedded controls, fill,
     * and lock/clone flags, each gated by version or flag. Every element reader must consume this
     * trailer. If getShapeType throws, type stays 28, so only the tag and trailer are written.
     * Write errors are logged, not returned.
     */
    private void writePageElement(TuioPageElement pe, DataOutputStream out) {
        int type = 28;
        
        try
        {
            type = getShapeType(pe);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        try
        {
            out.writeInt(type);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        
        switch (type)
        {
            case 21: // POLYGON SHAPE
                writePolygonShape((PolygonShape)pe,out);
                break;
            case 0: // POLYLINE LINE 
            case 11: // POLYLINE LINE 
            case 12: // POLYLINE LINE 
            case 13: // POLYLINE LINE 
            case 22: // POLYLINE LINE 
                writePolyLine((PolyLine)pe,out);
                break;
            case 1:
            case 2:
                writeCircleShape((CircleShape)pe,out);
                break;
            case 23:
            case 24:
                writeRoundedRectangleShape((RoundedRectangleShape)pe,out);
                break;
            case 3: // RECTANGLE SHAPE
            case 4:
                writeShapePageElement((ShapePageElement)pe, out);
                // Rectangles add square and rounded flags after the common shape fields, each only
                // from its format version on.
                if(version >= SQUARE_VERSION) {
                    try {
                        out.writeBoolean(((RectangleShape)pe).isSquare());
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
                if(version >= ROUNDED_RECT_VERSION) {
                    try {
                        out.writeBoolean(((RectangleShape)pe).isRoundedRectangle);
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
 
            case 5:
            case 7:
            case 25:
            case 26:            
                writeShapePageElement((ShapePageElement)pe, out);
                break;
            case 8: // TEXT OBJECT
                writeTextElement((TextObject)pe, out);
                break;
            case 9: // IMAGE OBJECT
                writeImageElement((ImageObject)pe, out);
                break;
            // Tag 18 is written with the same layout as a drawing group.
            case 18:
            case 14: // DRAWING GROUP
                writeDrawingGroup((DrawingGroup)pe, out);
                break;
            case 20: // graph shape
                writeGraphShape(((GraphShape)pe), out);
                break;
            case 15: // SVG shape
            case 19: // SVG shape
                writeSVGFillShape(((SVGFillShape)pe), out);
                break;
            case 6:
                writeShapePageElement((ShapePageElement)pe, out);
                break;
            // Before the element is written, the movie file is copied into directoryName under its
            // bare name.
            case 16:
                //saves the movie 'forwards' to the workbook directory
                //(store the filename)
                String moviefilenm = ((MoviePlayer)pe).getMovieURL();
                if(moviefilenm != null) {
                    String moviename = moviefilenm.substring(moviefilenm.lastIndexOf(File.separator)+1);
                    copyFile(moviefilenm,directoryName + File.separator + moviename);
                }
                writeQTFElement(pe, out);
                break;
            case 17:
                writeArrowLineElement((ArrowLine)pe, out);
                break;
            case 27:
                writeFreeFormShape((FreeFormShape)pe, out);
                break;
            default:
                System.out.println("writing - not a recognised shape!");
                break;
        }
        
        try {
            // Six values from getMatrix, in the order readDrawingGroup reads them back.
            if(transforms) {
                AffineTransform at = pe.getTransform();
                double[] matrix = new double[6];
                
                at.getMatrix(matrix);
                
                for(int i = 0; i < 6; i++) {
                    out.writeDouble(matrix[i]);
                }
            }
            if(version >= EMBED_CONTROL_VERSION) {
                out.writeBoolean(pe.hideOnClick());
                out.writeBoolean(pe.hidden());
                out.writeBoolean(pe.usingGotoPage());
                if(pe.usingGotoPage()) {
                    out.writeInt(pe.getGotoPage());
                }
                out.writeBoolean(pe.usingLink());
                if(pe.usingLink()) {
                    out.writeUTF(pe.getLink());
                }
            }
            if(version >= FILLED_VERSION) {
                out.writeBoolean(pe.getFilled());
                if(pe.getFilled()) {
                    out.writeInt((pe.getFillColour()).getRGB());
                }
            }
            if(version >= POLYGON_SHAPE_VERSION) {
                out.writeBoolean(pe.getIsLocked());
                out.writeBoolean(pe.getIsClone());
            }
        } catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }
    
    
    /**
     * Stops at the first page that fails, leaving a partial temp file that save then deletes.
     */
    protected boolean writePages(DataOutputStream out) {
        
        for(int i = 0; i < workBook.numberOfPages(); i++) {
            PageData p = workBook.pageAt(i);
            if(!writePageData(p, out)) {
                return false;
            }
        }
        return true;
    }
}
