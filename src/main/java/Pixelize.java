/*
 * Reads a PNG from a fixed relative path, filters its top-left 64 by 64 pixels and writes the
 * result back over the same file. The constructor does all the work in two passes. The first walks
 * every pixel, picks a replacement colour and appends it to newPixels. The second copies that list
 * into pixelImage in the same order, so list index x*64+y maps back to pixel (x, y). Dark pixels
 * become pure black when their neighbourhood is also dark, near-white pixels become pure white,
 * and all others keep their RGB.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

public class Pixelize {

    /**
     * Source image as decoded from disk. Only coordinates 0 to 63 on each axis are ever read, so a
     * larger image is cropped to its top-left corner and a smaller one makes getRGB throw.
     */
    BufferedImage image;
    /**
     * Output buffer, fixed at 64 by 64 to match the loop bounds and the literal 63 in the border
     * tests; every pixel is overwritten before it is saved.
     */
    BufferedImage pixelImage = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
    /**
     * Both are set to 64 in the constructor whatever the source's real size is, and they bound
     * only the first pass.
     */
    int width, height;

    /**
     * A pixel counts as dark when red, green and blue are all strictly below this; e.g. (24, 10,
     * 10) qualifies, (25, 10, 10) does not.
     */
    int outerThreshold = 25;
    /**
     * Stricter bound applied to the neighbourhood average. Averages use integer division, so nine
     * red values summing to 134 give 14 and pass, while 135 gives 15 and fails.
     */
    int innerThreshold = 15;

    /**
     * Receives one colour per pixel, 4096 in all, in visiting order; the second pass reads it back
     * by position, so both loops must keep the same order. It is never cleared, so each instance
     * runs the passes once.
     */
    ArrayList< Color > newPixels = new ArrayList< Color >();

    public Pixelize(){
        try {
            File input = new File("../images/current_song.png");
            // ImageIO.read returns null when no reader matches the file. The following getRGB then
            // throws, and the outer catch prints the error and ends construction with nothing
            // written.
            image = ImageIO.read(input);

            width = 64;
            height = 64;

            // x is the outer loop and y the inner, so the list fills column by column and pixel
            // (x, y) lands at index x*64 + y.
            for(int x = 0; x < height; x++){
                for(int y = 0; y < width; y++){
                    // Color(int) ignores the alpha byte, so every colour stored later is opaque
                    // even where the source pixel was transparent.
                    Color c = new Color(image.getRGB(x,y));
                    // Dark pixel: keep it black only if its neighbourhood average is dark too
                    if(c.getRed() < outerThreshold && c.getGreen() < outerThreshold && c.getBlue() < outerThreshold){
                        // Neighbour coordinates used only to tell which border the pixel sits on;
                        // -1 or 64 marks a missing neighbour.
                        int u = y-1;
                        int d = y+1;
                        int l = x-1;
                        int r = x+1;

                        int rAvg = 0;
                        int gAvg = 0;
                        int bAvg = 0;

                        // Corners are tested before the single-edge branches, so those later
                        // branches only see pixels on one border. At a corner only the three
                        // in-bounds neighbours are averaged, without the pixel itself.
                        if(l < 0 & u < 0){
                            Color c1 = new Color(image.getRGB(x+1,y));
                            Color c2 = new Color(image.getRGB(x+1,y+1));
                            Color c3 = new Color(image.getRGB(x,y+1));

                            rAvg = (c1.getRed()+ c2.getRed() + c3.getRed()) / 3;
                            gAvg = (c1.getGreen()+ c2.getGreen() + c3.getGreen()) / 3;
                            bAvg = (c1.getBlue()+ c2.getBlue() + c3.getBlue()) / 3;
                            Color cNew = new Color(rAvg, gAvg, bAvg);
                            // Channels are checked separately: if any one average is 15 or more,
                            // the pixel keeps its original dark colour c instead of turning black.
                            if(cNew.getRed() < innerThreshold && cNew.getGreen() < innerThreshold && cNew.getBlue() < innerThreshold){
                                newPixels.add(Color.BLACK);
                            } else {
                                newPixels.add(c);
                            }

                        } else if(r > 63 && u < 0) {

                            // Top-right corner (63, 0): left, lower-left and lower neighbours.
                            Color c1 = new Color(image.getRGB(x-1,y));
                            Color c2 = new Color(image.getRGB(x-1,y+1));
                            Color c3 = new Color(image.getRGB(x,y+1));

                            rAvg = (c1.getRed()+ c2.getRed() + c3.getRed()) / 3;
                            gAvg = (c1.getGreen()+ c2.getGreen() + c3.getGreen()) / 3;
                            bAvg = (c1.getBlue()+ c2.getBlue() + c3.getBlue()) / 3;

                            Color cNew = new Color(rAvg, gAvg, bAvg);
                            if(cNew.getRed() < innerThreshold && cNew.getGreen() < innerThreshold && cNew.getBlue() < innerThreshold){
                                newPixels.add(Color.BLACK);
                            } else {
                                newPixels.add(c);
                            }

                        } else if (r > 63 && d > 63) {

                            // Bottom-right corner (63, 63): left, upper-left and upper neighbours.
                            Color c1 = new Color(image.getRGB(x-1,y));
                            Color c2 = new Color(image.getRGB(x-1,y-1));
                            Color c3 = new Color(image.getRGB(x,y-1));

                            rAvg = (c1.getRed()+ c2.getRed() + c3.getRed()) / 3;
                            gAvg = (c1.getGreen()+ c2.getGreen() + c3.getGreen()) / 3;
                            bAvg = (c1.getBlue()+ c2.getBlue() + c3.getBlue()) / 3;

                            Color cNew = new Color(rAvg, gAvg, bAvg);
                            if(cNew.getRed() < innerThreshold && cNew.getGreen() < innerThreshold && cNew.getBlue() < innerThreshold){
                                newPixels.add(Color.BLACK);
                            } else {
                                newPixels.add(c);
                            }

                        } else if (l < 0 && d > 63) {

                            // Bottom-left corner (0, 63), reached because every earlier branch
                            // needs x = 0 with y = 0, or x = 63. The neighbours read are (0, 62),
                            // (1, 62) and (1, 63).
                            Color c1 = new Color(image.getRGB(x,y-1));
                            Color c2 = new Color(image.getRGB(x+1,y-1));
                            Color c3 = new Color(image.getRGB(x+1,y));

                            rAvg = (c1.getRed()+ c2.getRed() + c3.getRed()) / 3;
                            gAvg = (c1.getGreen()+ c2.getGreen() + c3.getGreen()) / 3;
                            bAvg = (c1.getBlue()+ c2.getBlue() + c3.getBlue()) / 3;

                            Color cNew = new Color(rAvg, gAvg, bAvg);
                            if(cNew.getRed() < innerThreshold && cNew.getGreen() < innerThreshold && cNew.getBlue() < innerThreshold){
                                newPixels.add(Color.BLACK);
                            } else {
                                newPixels.add(c);
                            }                           

                        } else if (u < 0) {

                            // Top edge away from the corners: a 3 by 2 block including the pixel
                            // itself, divided by 6.
                            Color c1 = new Color(image.getRGB(x-1,y));
                            Color c2 = new Color(image.getRGB(x,y));
                            Color c3 = new Color(image.getRGB(x+1,y));
                            Color c4 = new Color(image.getRGB(x+1,y+1));
                            Color c5 = new Color(image.getRGB(x,y+1));
                            Color c6 = new Color(image.getRGB(x-1,y+1));

                            rAvg = (c1.getRed()+ c2.getRed() + c3.getRed() + c4.getRed() + c5.getRed() + c6.getRed()) / 6;
                            gAvg = (c1.getGreen()+ c2.getGreen() + c3.getGreen() + c4.getGreen() + c5.getGreen() + c6.getGreen()) / 6;
                            bAvg = (c1.getBlue()+ c2.getBlue() + c3.getBlue() + c4.getBlue() + c5.getBlue() + c6.getBlue()) / 6;

                            Color cNew = new Color(rAvg, gAvg, bAvg);
                            if(cNew.getRed() < innerThreshold && cNew.getGreen() < innerThreshold && cNew.getBlue() < innerThreshold){
                                newPixels.add(Color.BLACK);
                            } else {
                                newPixels.add(c);
                            }

                        } else if (l < 0) {

                            // Left edge: the pixel, the column to its right and the rows above and
                            // below, six pixels in all.
                            Color c1 = new Color(image.getRGB(x,y-1));
                            Color c2 = new Color(image.getRGB(x+1,y-1));
                            Color c3 = new Color(image.getRGB(x+1,y));
                            Color c4 = new Color(image.getRGB(x+1,y+1));
                            Color c5 = new Color(image.getRGB(x,y));
                            Color c6 = new Color(image.getRGB(x,y+1));

                            rAvg = (c1.getRed()+ c2.getRed() + c3.getRed() + c4.getRed() + c5.getRed() + c6.getRed()) / 6;
                            gAvg = (c1.getGreen()+ c2.getGreen() + c3.getGreen() + c4.getGreen() + c5.getGreen() + c6.getGreen()) / 6;
                            bAvg = (c1.getBlue()+ c2.getBlue() + c3.getBlue() + c4.getBlue() + c5.getBlue() + c6.getBlue()) / 6;

                            Color cNew = new Color(rAvg, gAvg, bAvg);
                            if(cNew.getRed() < innerThreshold && cNew.getGreen() < innerThreshold && cNew.getBlue() < innerThreshold){
                                newPixels.add(Color.BLACK);
                            } else {
                                newPixels.add(c);
                            }

                        } else if (r > 63) {

                            // Right edge: the same six-pixel block mirrored onto the column to the
                            // left.
                            Color c1 = new Color(image.getRGB(x,y-1));
                            Color c2 = new Color(image.getRGB(x-1,y-1));
                            Color c3 = new Color(image.getRGB(x-1,y));
                            Color c4 = new Color(image.getRGB(x-1,y+1));
                            Color c5 = new Color(image.getRGB(x,y));
                            Color c6 = new Color(image.getRGB(x,y+1));

                            rAvg = (c1.getRed()+ c2.getRed() + c3.getRed() + c4.getRed() + c5.getRed() + c6.getRed()) / 6;
                            gAvg = (c1.getGreen()+ c2.getGreen() + c3.getGreen() + c4.getGreen() + c5.getGreen() + c6.getGreen()) / 6;
                            bAvg = (c1.getBlue()+ c2.getBlue() + c3.getBlue() + c4.getBlue() + c5.getBlue() + c6.getBlue()) / 6;

                            Color cNew = new Color(rAvg, gAvg, bAvg);
                            if(cNew.getRed() < innerThreshold && cNew.getGreen() < innerThreshold && cNew.getBlue() < innerThreshold){
                                newPixels.add(Color.BLACK);
                            } else {
                                newPixels.add(c);
                            }

                        } else if ( d > 63) {

                            // Bottom edge: the pixel's row and the row above it, three columns
                            // wide.
                            Color c1 = new Color(image.getRGB(x-1,y));
                            Color c2 = new Color(image.getRGB(x-1,y-1));
                            Color c3 = new Color(image.getRGB(x,y-1));
                            Color c4 = new Color(image.getRGB(x+1,y-1));
                            Color c5 = new Color(image.getRGB(x,y));
                            Color c6 = new Color(image.getRGB(x+1,y));

                            rAvg = (c1.getRed()+ c2.getRed() + c3.getRed() + c4.getRed() + c5.getRed() + c6.getRed()) / 6;
                            gAvg = (c1.getGreen()+ c2.getGreen() + c3.getGreen() + c4.getGreen() + c5.getGreen() + c6.getGreen()) / 6;
                            bAvg = (c1.getBlue()+ c2.getBlue() + c3.getBlue() + c4.getBlue() + c5.getBlue() + c6.getBlue()) / 6;

                            Color cNew = new Color(rAvg, gAvg, bAvg);
                            if(cNew.getRed() < innerThreshold && cNew.getGreen() < innerThreshold && cNew.getBlue() < innerThreshold){
                                newPixels.add(Color.BLACK);
                            } else {
                                newPixels.add(c);
                            }

                        } else {
                            // Interior: the full 3 by 3 block including the pixel, so every index
                            // stays within 0 to 63.
                            Color c1 = new Color(image.getRGB(x-1,y-1));
                            Color c2 = new Color(image.getRGB(x,y-1));
                            Color c3 = new Color(image.getRGB(x+1,y-1));
                            Color c4 = new Color(image.getRGB(x,y));
                            Color c5 = new Color(image.getRGB(x-1,y));
                            Color c6 = new Color(image.getRGB(x+1,y));
                            Color c7 = new Color(image.getRGB(x-1,y+1));
                            Color c8 = new Color(image.getRGB(x,y+1));
                            Color c9 = new Color(image.getRGB(x+1,y+1));

                            // Sums reach at most 9 * 255 = 2295, well within int. E.g. eight red
                            // neighbours at 10 plus the pixel at 20 give 100 / 9 = 11, under
                            // innerThreshold.
                            rAvg = (c1.getRed()+ c2.getRed() + c3.getRed() + c4.getRed() + c5.getRed() + c6.getRed() + c7.getRed() + c8.getRed() + c9.getRed()) / 9;
                            gAvg = (c1.getGreen()+ c2.getGreen() + c3.getGreen() + c4.getGreen() + c5.getGreen() + c6.getGreen() + c7.getGreen() + c8.getGreen() + c9.getGreen()) / 9;
                            bAvg = (c1.getBlue()+ c2.getBlue() + c3.getBlue() + c4.getBlue() + c5.getBlue() + c6.getBlue() + c7.getBlue() + c8.getBlue() + c9.getBlue()) / 9;  

                            Color cNew = new Color(rAvg, gAvg, bAvg);
                            if(cNew.getRed() < innerThreshold && cNew.getGreen() < innerThreshold && cNew.getBlue() < innerThreshold){
                                newPixels.add(Color.BLACK);
                            } else {
                                newPixels.add(c);
                            }   
                        }
                    } else {
                        // All channels at 250 or above snap to pure white; (250, 255, 249) stays
                        // as it is because blue fails.
                        if(c.getRed() >=250 && c.getGreen() >=250 && c.getBlue() >=250) {
                            newPixels.add(Color.WHITE);
                        }else {
                            newPixels.add(c);
                        }
                    }  
                }
            }

            // Same x-outer, y-inner order as the first pass, so newMatrixCount equals i*64 + j and
            // each colour returns to the pixel it was computed for.
            int newMatrixCount = 0;
            for(int i = 0; i < 64; i++){
                for(int j = 0; j < 64; j++){
                    pixelImage.setRGB(i,j,newPixels.get(newMatrixCount).getRGB()); 
                    newMatrixCount++;
                }
            }

            try {
                // Same path as the input, so the source file is replaced by the filtered 64 by 64
                // image.
                File outputfile = new File("../images/current_song.png");
                // ImageIO.write returns false rather than throwing when no writer handles the
                // format; the flag is only printed.
                boolean written = ImageIO.write(pixelImage, "png", outputfile);
                System.out.println("File written? " + written);
            } catch (IOException e) {
                System.out.println(e);
            }

        } catch(Exception e){
            // An exception from the read or either pass lands here before the write step, so the
            // file on disk is left untouched.
            System.out.println(e);
        }
    }

    /**
     * Construction alone does the processing. The declared exception never escapes, because the
     * constructor catches all of them.
     */
    public static void main(String[] args) throws Exception {
        new Pixelize();
    }

}
