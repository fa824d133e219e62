/*
 * Renders PDF pages to bitmaps with the vudroid decoder, then turns a bitmap into ESC/P-style
 * 24-dot bit-image commands sent through SmartPrintPDF. The constructor opens the file and renders
 * page 0. getPage, setPaperSize and pdfZoom re-render the current page into pdfbmp at the shared
 * screen_width/screen_height size. pic2printdata packs a bitmap with pdfData and streams it 24
 * rows at a time, then calls sendOver. iterationGetThreshold and getHisto compute a gray
 * threshold, but pdfData uses a fixed cutoff of 170.
 */
package com.zaltefen.ydzf.henan.jysb.printer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;

import org.vudroid.core.DecodeServiceBase;
import org.vudroid.core.codec.CodecPage;
import org.vudroid.pdfdroid.codec.PdfContext;

public class PrintPDF{
    public final static byte HT             = 0x09; /* Horizontal tab */
    public final static byte LF             = 0x0a; /* Print and line feed */
    public final static byte FF             = 0x0c; /* Print and return to the standard mode (in page mode) */
    public final static byte CR             = 0x0d; /* Print and carriage return */
    public final static byte DLE            = 0x10; /* Data link escape */
    public final static byte EOT            = 0x04; /* End of transmission */
    public final static byte SP             = 0x20; /* Space */
    public final static byte FS             = 0x1c;
    public final static byte CAN            = 0x18;
    public final static byte ESC            = 0x1b;
    public final static byte GS    = 0x1D;
    public final static byte ENQ   = 0x05;
    private DecodeServiceBase pdf;
    private CodecPage vuPage;
    /**
     * Page slice in normalized coordinates; with right and bottom set to 1 by the constructor,
     * every render covers the whole page.
     */
    private RectF rf=new RectF();
    private Bitmap pdfbmp;
    private Matrix matrix = new Matrix();
    /**
     * Portrait render size in pixels, aspect close to 1:√2; setPaperSize and pdfZoom overwrite
     * these, and each later render uses the new values.
     */
    private float screen_width=1480f,screen_height=2093f;
    public PrintPDF(String FilePath){
        rf.right=1;
        rf.bottom=1;
        pdf=new DecodeServiceBase(new PdfContext());
        pdf.open(Uri.fromFile(new File(FilePath)));
        vuPage=pdf.getPage(0);
        // A wider-than-tall page is rendered with width and height swapped, and setHorizontal then
        // rotates it, so the stored bitmap ends up 1480x2093 rather than 2093x1480.
        if(vuPage.getWidth()>vuPage.getHeight()){
            pdfbmp=vuPage.renderBitmap((int)screen_height,(int)screen_width,rf);
            setHorizontal();
        }else{
            pdfbmp=vuPage.renderBitmap((int)screen_width,(int)screen_height,rf);
        }
    }
    private void setHorizontal(){
        matrix.reset();
        // A -90 degree rotation turns the landscape render upright; createBitmap returns a new
        // bitmap that replaces pdfbmp.
        matrix.setRotate(-90);
        float width=pdfbmp.getWidth();
        float height=pdfbmp.getHeight();
        pdfbmp=Bitmap.createBitmap(pdfbmp,0,0, (int)width, (int)height, matrix, true);
    }
    public Bitmap getBitmap(){
        return pdfbmp;
    }
    public int getTotalNum(){
        return pdf.getPageCount();
    }
    public Bitmap getPage(int pagenum){
        // Replaces vuPage, so later setPaperSize and pdfZoom calls re-render this page rather than
        // page 0.
        vuPage=pdf.getPage(pagenum);
        if(vuPage.getWidth()>vuPage.getHeight()){
            pdfbmp=vuPage.renderBitmap((int)screen_height,(int)screen_width,rf);
            setHorizontal();
        }else{
            pdfbmp=vuPage.renderBitmap((int)screen_width,(int)screen_height,rf);
        }
        return pdfbmp;
    }
    public void setPaperSize(float paperwidth){
        // Height is scaled from a 297 reference and width keeps the 1480:2093 ratio; paperwidth
        // 210 gives about 1479.9 by 1046.5, truncated to 1479 and 1046 when rendered.
        screen_height=paperwidth*2093f/297f;
        screen_width=screen_height*1480f/2093f;
        if(vuPage.getWidth()>vuPage.getHeight()){
            pdfbmp=vuPage.renderBitmap((int)screen_height,(int)screen_width,rf);
            setHorizontal();
        }else{
            pdfbmp=vuPage.renderBitmap((int)screen_width,(int)screen_height,rf);
        }
    }
    public Bitmap pdfZoom(float percent){
        // Scales the current size rather than the original, so two calls with 50 leave a quarter
        // of the starting size.
        screen_width*=percent/100f;
        screen_height*=percent/100f;
        if(vuPage.getWidth()>vuPage.getHeight()){
            pdfbmp=vuPage.renderBitmap((int)screen_height,(int)screen_width,rf);
            setHorizontal();
        }else{
            pdfbmp=vuPage.renderBitmap((int)screen_width,(int)screen_height,rf);
        }
        return pdfbmp;
    }
    /**
     * Clamps every pix entry into 0..255 in place, then searches for a threshold. It starts at the
     * midpoint of the lowest and highest values and splits the normalized histogram there. It then
     * moves to the average of the two class means until the value stops changing. The lower class
     * covers Low up to the threshold, and the upper class runs from the threshold up to, but not
     * including, High.
     */
    public int iterationGetThreshold(int[] pix)
    {
        int Low=pix[0];
        int High=pix[0];
        int Threshold=0;
        for(int k=0;k<pix.length;k++){
            if(pix[k]>255)pix[k]=255;
            if(pix[k]<0)pix[k]=0;
            if(Low>pix[k]) Low=pix[k];
            if(High<pix[k]) High=pix[k];
        }
        System.out.println(Low+"&&&&&&"+High);
        int newThreshold=(Low+High)/2;
        double[] histo=getHisto(pix);
        while(Threshold!=newThreshold){
            double Sum1,Sum2;
            Sum1=Sum2=0;
            double Amount1,Amount2;
            Amount1=Amount2=0;
            for(int i=Low;i<newThreshold;i++){
                Sum1+=histo[i]*i;
                Amount1+=histo[i];
            }
            int Mean1=(int) (Sum1/Amount1);
            for(int j=newThreshold;j<High;j++){
                Sum2+=histo[j]*j;
                Amount2+=histo[j];
            }
            int Mean2=(int) (Sum2/Amount2);
            Threshold=newThreshold;
            newThreshold=(Mean1+Mean2)/2;
        }
        return newThreshold;
    }

    /**
     * Clamps pix in place first so every value is a valid index. It then returns, for each gray
     * level 0..255, the fraction of pixels at that level.
     */
    public double[] getHisto(int[] pix){
        double[] histData=new double[256];
        for(int i=0;i<pix.length;i++){
            if(pix[i]>255)pix[i]=255;
            if(pix[i]<0)pix[i]=0;
            histData[pix[i]]++;
        }
        for(int i=0;i<histData.length;i++){
            histData[i]=histData[i]/pix.length;
        }
        return histData;
    }
    /**
     * Packs the bitmap into one bit per pixel, column by column, with h_bytes bytes per column. A
     * dot is set when the weighted gray is below 170.
     */
    private byte[] pdfData(Bitmap bm){
        int width=bm.getWidth();
        int hight=bm.getHeight();
        // Height is cut down to a multiple of 24 so every band fills three bytes; 2093 rows become
        // 2088, dropping the bottom 5.
        if(hight%24!=0){
            hight=(hight/24)*24;
        }
        int h_bytes=hight/8;
        int[] pix = new int[width * hight];
        bm.getPixels(pix, 0, width, 0, 0, width, hight);
        int[][] pixint = new int[hight][width];
        int len = 0;
        for (int y = 0; y < hight; y++) {
            for (int x = 0; x < width; x++) {
                pixint[y][x] = pix[len++];
            }
        }
        // The array starts zeroed, so the OR below only sets bits. Because hight is a multiple of
        // 8, the array size equals width*h_bytes.
        byte[] mbuf=new byte[width*hight/8];
        for (int x = 0; x < width; x++) {
            for (int by = 0; by < h_bytes; by++) {
                for (int y = 0; y < 8; y++) {
                    int p = pixint[by * 8 + y][x];
                    int red = (p & 0xFF0000) >> 16;
                    int green = (p & 0xFF00) >> 8;
                    int blue = p & 0xFF;
                    // Integer luma with weights 30/59/11; pure white gives 255 and stays
                    // unprinted.
                    int gray = (red * 30 + green * 59 + blue * 11) / 100;

                    // 每列按竖向8点打包为一个字节，高位在上
                    int j = x * h_bytes + by;
                    mbuf[j] |= (byte) ( ((gray < 170)?1:0)<<(7-y%8));
                }
            }
        }
        return mbuf;
    }
    /**
     * Feeds paper feedtimes times, then packs the bitmap. Each 24-row band is sent as four
     * horizontal segments, each positioned from the pmd offset.
     */
    public void pic2printdata(SmartPrintPDF mSmartPrint,Bitmap bm,int pmd,int feedtimes){
        int width=bm.getWidth();
        int hight=bm.getHeight();
        if(hight%24!=0){
            hight=(hight/24)*24;
        }
        int h_bytes=hight/8;
        // The width is split into quarters at p1dot, p2dot and p3dot; width 1480 gives 370, 740
        // and 1110, so each segment is 370 dots.
        int p2dot=width/2;
        int p1dot=p2dot/2;
        int p3dot=p2dot+(width-p2dot)/2;
        byte[] line_feed={ESC,'J',18};
        for(int i=0;i<feedtimes;i++){
            mSmartPrint.Print_Send(line_feed);
        }
        System.out.println("%%%%%%%%%%%%%%%%开始"+System.currentTimeMillis()/100);
        byte[] data=pdfData(bm);
        System.out.println("%%%%%%%%%%%%%%%%结束"+System.currentTimeMillis()/100);
        // Each buffer holds a 5-byte header plus 3 bytes per column; 370 columns give 1115 bytes.
        int plen1=5+p1dot*3,plen2=5+(p2dot-p1dot)*3,plen3=5+(p3dot-p2dot)*3,plen4=5+(width-p3dot)*3;
        int vindex=0,vindex1=0,band=0;
        byte[] pp1=new byte[plen1];
        byte[] pp2=new byte[plen2];
        byte[] pp3=new byte[plen3];
        byte[] pp4=new byte[plen4];
        pp1[0] = ESC;
        // ESC '*' with mode 39, followed by the column count split into low and high bytes; 370
        // becomes 114 and 1.
        pp1[1] = 0x2A;
        pp1[2] = 39;
        pp1[3] = (byte)(p1dot % 256);
        pp1[4] = (byte)(p1dot / 256);

        pp2[0] = ESC;
        pp2[1] = 0x2A;
        pp2[2] = 39;
        pp2[3] = (byte)((p2dot-p1dot) % 256);
        pp2[4] = (byte)((p2dot-p1dot) / 256);

        pp3[0] = ESC;
        pp3[1] = 0x2A;
        pp3[2] = 39;
        pp3[3] = (byte)((p3dot-p2dot) % 256);
        pp3[4] = (byte)((p3dot-p2dot) / 256);

        pp4[0] = ESC;
        pp4[1] = 0x2A;
        pp4[2] = 39;
        pp4[3] = (byte)((width-p3dot) % 256);
        pp4[4] = (byte)((width-p3dot) / 256);
        // Only the low byte of pmd*6 is sent and the high byte is 0, so offsets above 255 wrap.
        byte[] cmd_ready={CR,ESC,0x24,(byte)(pmd * 6),0x00}; //回车并设置绝对位置
        byte[] ncmd={ESC,(byte)0x5c,0x00,0x00}; //相对横向移动
        byte[] feedline={ESC,0x4a,0x18}; //走纸
        System.out.println("@@@@@@@@@@@@@@开始"+System.currentTimeMillis()/100);
        // vindex advances 3 bytes (24 rows) per pass and band counts passes, so band*3 is the
        // band's first byte in every column; 2088 rows give 87 passes.
        while(vindex<h_bytes){
            mSmartPrint.Print_Send(cmd_ready);
            int ph1=0,ph2=0,ph3=0,ph4=0;
            vindex1=0;
            // Column x's three bytes for this band sit at h_bytes*x + band*3 onward and are copied
            // after the header.
            for (int x = 0; x < p1dot; x++) {
                for(int m=0;m<3;m++)
                    pp1[vindex1+5+m]=data[band*3+m+h_bytes*x];
                vindex1+=3;
            }
            vindex1=0;
            for (int x = p1dot; x < p2dot; x++) {
                for(int m=0;m<3;m++)
                    pp2[vindex1+5+m]=data[band*3+m+h_bytes*x];
                vindex1+=3;
            }
            vindex1=0;
            for (int x = p2dot; x < p3dot; x++) {
                for(int m=0;m<3;m++)
                    pp3[vindex1+5+m]=data[band*3+m+h_bytes*x];
                vindex1+=3;
            }
            vindex1=0;
            for (int x = p3dot; x < width; x++) {
                for(int m=0;m<3;m++)
                    pp4[vindex1+5+m]=data[band*3+m+h_bytes*x];
                vindex1+=3;
            }
            // A segment needs printing only if any of its bytes is nonzero.
            for(int m=0;m<p1dot*3;m++) if(pp1[m+5]!=0){ph1=1;break;}
            for(int m=0;m<(p2dot-p1dot)*3;m++) if(pp2[m+5]!=0){ph2=1;break;}
            for(int m=0;m<(p3dot-p2dot)*3;m++) if(pp3[m+5]!=0){ph3=1;break;}
            for(int m=0;m<(width-p3dot)*3;m++) if(pp4[m+5]!=0){ph4=1;break;}

            // A fully blank band sends nothing but the feed. Otherwise a blank segment becomes an
            // ESC backslash relative move of the same dot count, so later segments keep their
            // horizontal position.
            if(ph1!=0||ph2!=0||ph3!=0||ph4!=0){
                if(ph1==0){
                    ncmd[2]=(byte)(p1dot%256);
                    ncmd[3]=(byte)(p1dot/256);
                    mSmartPrint.Print_Send(ncmd);
                }else {
                    mSmartPrint.Print_Send(pp1);
                }
                if(ph2==0){
                    ncmd[2]=(byte)((p2dot-p1dot)%256);
                    ncmd[3]=(byte)((p2dot-p1dot)/256);
                    mSmartPrint.Print_Send(ncmd);
                }else {
                    mSmartPrint.Print_Send(pp2);
                }
                if(ph3==0){
                    ncmd[2]=(byte)((p3dot-p2dot)%256);
                    ncmd[3]=(byte)((p3dot-p2dot)/256);
                    mSmartPrint.Print_Send(ncmd);
                }else {
                    mSmartPrint.Print_Send(pp3);
                }
                if(ph4==0){
                    ncmd[2]=(byte)((width-p3dot)%256);
                    ncmd[3]=(byte)((width-p3dot)/256);
                    mSmartPrint.Print_Send(ncmd);
                }else {
                    mSmartPrint.Print_Send(pp4);
                }
            }
            // Advances 0x18 units after each band, matching the 24-row band height.
            mSmartPrint.Print_Send(feedline);
            vindex+=3;
            band++;
        }
        System.out.println("@@@@@@@@@@@@@@结束"+System.currentTimeMillis()/100);
        // A final carriage return flushes the last line before sendOver closes the job.
        byte[] by={CR};  //打印最后一行
        mSmartPrint.Print_Send(by);
        mSmartPrint.sendOver();
    }
}
