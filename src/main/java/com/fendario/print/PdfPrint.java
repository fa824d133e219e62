package com.fendario.print;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;

import org.vudroid.core.DecodeServiceBase;
import org.vudroid.core.codec.CodecPage;
import org.vudroid.pdfdroid.codec.PdfContext;

public class PdfPrint{
	
	private DecodeServiceBase pdf;
	private Bitmap pdfbmp;
	private Matrix matrix = new  Matrix();
	private CodecPage vuPage;
	private float screen_width = 1480;
	private float screen_height = 2093;
	private RectF rf = new RectF();
	public PdfPrint(String filepath){
		// The unit rectangle 0..1 selects the whole page.
		rf.right = 1;
		rf.bottom = 1;
        pdf = new DecodeServiceBase(new PdfContext());
        
        pdf.open(Uri.fromFile(new File(filepath)));
        vuPage = pdf.getPage(0);
				
		if(vuPage.getWidth()>vuPage.getHeight()){//横屏
			// Landscape pages render with the sizes swapped and are then rotated, so the result is
			// still screen_width wide and screen_height tall.
			pdfbmp = vuPage.renderBitmap((int)screen_height, (int)screen_width, rf);
			setHorizontal();
		}else//竖屏
			pdfbmp = vuPage.renderBitmap((int)screen_width, (int)screen_height, rf);
		
	}
	private void setHorizontal(){
	    matrix.reset();
		matrix.setRotate(-90);
		 final float width2 = pdfbmp.getWidth();////横向宽度
		 final float height2 =  pdfbmp.getHeight();//横向高度
		 pdfbmp = Bitmap.createBitmap(pdfbmp, 0, 0,(int) width2, (int) height2, matrix, true);
	}
	public Bitmap getBitmap(){
		return pdfbmp;
	}
	public int getTotalNum(){
		return pdf.getPageCount();
	}
	public Bitmap getPage(int pagenum){
		
		vuPage = pdf.getPage(pagenum);
		if(vuPage.getWidth()>vuPage.getHeight()){//横屏
			pdfbmp = vuPage.renderBitmap((int)screen_height, (int)screen_width, rf);
			setHorizontal();
		}else
			pdfbmp = vuPage.renderBitmap((int)screen_width, (int)screen_height, rf);
		return pdfbmp;
	}
	/**
	 * Width keeps the 1480:2093 ratio; paper 297 gives 1480x2093, and 148.5 gives 740x1046.5.
	 */
	public void setPaperSize(float paper){
		screen_height = 2093*paper/297;
		screen_width = 1480*screen_height/2093;
		if(vuPage.getWidth()>vuPage.getHeight()){//横屏
			pdfbmp = vuPage.renderBitmap((int)screen_height, (int)screen_width, rf);
			setHorizontal();
		}else
			pdfbmp = vuPage.renderBitmap((int)screen_width, (int)screen_height, rf);
	}
	/**
	 * Scaling compounds on each call: two calls with 50 leave a quarter of the size.
	 */
	public Bitmap pdfZoom(float per){
		screen_width *= per/100;
		screen_height *= per/100;
		if(vuPage.getWidth()>vuPage.getHeight()){//横屏
			pdfbmp = vuPage.renderBitmap((int)screen_height, (int)screen_width, rf);
			setHorizontal();
		}else
			pdfbmp = vuPage.renderBitmap((int)screen_width, (int)screen_height, rf);
		return pdfbmp;
	}
	/**
	 * Clamps pix in place, which changes the caller's array. The loop stops when a threshold
	 * repeats; an empty side makes 0/0, which casts to 0.
	 */
	public int iterationGetThreshold(int[]pix) {  
	    int minVal = pix[0];  
	    int maxVal = pix[0];  
	    for (int i = 0; i < pix.length; i++) {//限制在0-255之间  
	        if(pix[i]>0xff)pix[i]=0xff;  
	        if(pix[i]<0)pix[i]=0;  
	        if(minVal>pix[i])minVal=pix[i];  
	        if(maxVal<pix[i])maxVal=pix[i];  
	    }  
	    System.out.println(minVal+"&&&&&&"+maxVal);  
	    int meanVal = -1;  
	    int threshold = (minVal + maxVal) / 2;  
	    //使用迭代算法，找到最合适的threshold  
	    double[] histData= getHisto(pix);  
	    while (meanVal != threshold) {   
	        double sum = 0, totalValue = 0;  
	        double sum2=0,totalValue2=0;  
	        meanVal = threshold;  
	        // The lower class is [minVal, threshold) and the upper one is [threshold, maxVal).
	        for (int i = minVal; i < meanVal; i++) {  
	            sum += histData[i] * i;  
	            totalValue += histData[i];  
	        }  
	        int mean1GrayLevel = (int) (sum / totalValue);  
	        for (int j = meanVal; j < maxVal; j++) {  
	            sum2 += histData[j] * j;  
	            totalValue2 += histData[j];  
	        }  
	        int mean2GrayLevel = (int) (sum2 / totalValue2);  
	        //求出本次的分割闕值   
	        threshold = (mean1GrayLevel + mean2GrayLevel) / 2;  
	    }  
	    return threshold;  
	}  
	/** 
	 * 返回直方图数据 
	 */  
	public double[] getHisto(int[]pix){  
	    double[] histData=new double[256];  
	    for(int i=0;i<pix.length;i++){  
	        if(pix[i]>0xff)pix[i]=0xff;  
	        if(pix[i]<0)pix[i]=0;  
	        histData[pix[i]]++;  
	    }  
	    for(int i=0;i<255;i++){  
	        histData[i]=histData[i]/pix.length;  
	    }  
	    return histData;  
	} 
	private byte[] pdfData(Bitmap bm){
		int width = bm.getWidth();
		int hight = bm.getHeight();
		// Drops up to 23 bottom rows so bands of 24 divide evenly, e.g. 2093 becomes 2088.
		if(hight%24 != 0) hight = (hight/24)*24;//高度取24的整数倍
		int Y_BYTES = hight/8;
		int []pixels = new int[width*hight];
		bm.getPixels(pixels, 0, width, 0, 0, width, hight);
		
		int[][] pdata = new int[hight][width];
		int ctItems = 0;
		for (int part = 0; part < hight; part++) {
			for (int i = 0; i < width; i++) {
				pdata[part][i] = pixels[ctItems];// 指定坐标颜色
				ctItems++;
			}
		}
		//按列转化为1位的黑白数据
		byte[] piexs = new byte[width*hight/8];
		for(int y=0; y < width; y++){
			for (int x = 0; x < hight; x++) {
				int pixel = pdata[x][y];
				int red = (pixel & 0x00FF0000) >> 16; // Red level
				int green = (pixel & 0x0000FF00) >> 8; // Green level
				int blue = pixel & 0x000000FF; // Blue level
				// Weighted gray level in 0-255; below 170 sets the bit (a printed dot), with the
				// top row of each byte in bit 7.
				int gray =(red*30 + green*59 + blue*11)/100;
				piexs[y*Y_BYTES + x/8] |=(byte)((gray<170?1:0)<<(7-x%8));
				
			}
		}
		return piexs;
	}
	public void pic2printdata(SmartPrint mSmartPrint,Bitmap bm,int resolution,int gap)
	{
		int width = bm.getWidth();
		int hight = bm.getHeight();
		if(hight%24 != 0) hight = (hight/24)*24;//高度取24的整数倍
		//将打印宽度分成四块
		int w2 = width/2;
		int w1 = w2/2;
		
		int w3 = w2 + (width - w2)/2;
		byte[]line_feed = new byte[3];
		line_feed[0] = 27;
		line_feed[1] = 74;
		line_feed[2] = 18;
		for(int i=0; i < gap; i++)
			mSmartPrint.Print_Send(line_feed);//提前执行进纸操作
		//图片转化为数据
		System.out.println("%%%%%%%%%%%%%%%%开始"+System.currentTimeMillis()/100);
		byte[]data = pdfData(bm);
		System.out.println("%%%%%%%%%%%%%%%%结束"+System.currentTimeMillis()/100);
		int chunk_size1 = w1*3 + 5;
		int chunk_size2 = (w2 - w1)*3 + 5; 
		int chunk_size3 = (w3 - w2)*3 + 5; 
		int chunk_size4 = (width - w3)*3 + 5; 
		int offset = 0;
        byte []chunk1 = new byte[chunk_size1];
        byte []chunk2 = new byte[chunk_size2];
        byte []chunk3 = new byte[chunk_size3];
        byte []chunk4 = new byte[chunk_size4];
        
        // ESC * 39 takes 3 bytes per column and a little-endian column count in bytes 3-4.
        chunk1[0] = 0x1b;
        chunk1[1] = 0x2a;
        chunk1[2] = 0x27;
        chunk1[3] = (byte)(w1%256);
        chunk1[4] = (byte) (w1/256);
        
        chunk2[0] = 0x1b;
        chunk2[1] = 0x2a;
        chunk2[2] = 0x27;
        chunk2[3] = (byte)((w2 - w1)%256);
        chunk2[4] = (byte) ((w2 - w1)/256);
        
        chunk3[0] = 0x1b;
        chunk3[1] = 0x2a;
        chunk3[2] = 0x27;
        chunk3[3] = (byte)((w3 - w2)%256);
        chunk3[4] = (byte)((w3 - w2)/256);
        
        chunk4[0] = 0x1b;
        chunk4[1] = 0x2a;
        chunk4[2] = 0x27;
        chunk4[3] = (byte)((width - w3)%256);
        chunk4[4] = (byte)((width - w3)/256);
        
        // The (byte) cast keeps only the low 8 bits of resolution*6, e.g. resolution 10 gives 60;
        // the high byte is always 0.
        byte[] cmd_ready = new byte[] { 0x0D, 0x1B, 0x24, (byte) ( resolution * 6), 0x00 };//回车并设置打印起始位置
        byte[]feed = new byte[4];
        feed[0] = 27;
        feed[1] = 92;
        byte[]feedline = new byte[3];
        feedline[0] = 27;
        feedline[1] = 74;
        feedline[2] = 24;
        
        int num1=0, num2=0, num3=0, num4=0;
        System.out.println("@@@@@@@@@@@@@@开始"+System.currentTimeMillis()/100);
		// hight is a multiple of 24, so hight/8 is a multiple of 3 and offset+2 never crosses into
		// the next column.
		while (offset < hight/8) {
			num1 = 0; 
			num2 = 0;
			num3 = 0;
			num4 = 0;
			mSmartPrint.Print_Send(cmd_ready);
			
			int itemp = 5;
			for (int x = 0; x < w1; x++) {
				for (int i = 0; i < 3; i++) {
					// data is column-major, hight/8 bytes per column; offset moves down one 24-dot
					// band (3 bytes), so each column contributes 3 bytes per pass.
					chunk1[itemp++] = data[x * hight/8 + offset+i];
				}
			}
			itemp = 5;
			for (int x = w1; x < w2; x++) {
				for (int i = 0; i < 3; i++) {
					chunk2[itemp++] = data[x * hight/8 + offset+i];
				}
			}
			itemp = 5;
			for (int x = w2; x < w3; x++) {
				for (int i = 0; i < 3; i++) {
					chunk3[itemp++] = data[x * hight/8 + offset+i];
				}
			}
			itemp = 5;
			for (int x = w3; x < width; x++) {
				for (int i = 0; i < 3; i++) {
					chunk4[itemp++] = data[x * hight/8 + offset+i];
				}
			}
			itemp = 5;
			for(int i=0; i<w1*3; i++){//检查是否为全空
				if(chunk1[itemp++]!=0){
					num1++;
					break;
				}
			}
			itemp = 5;
			for(int i=0; i<(w2 - w1)*3; i++){//检查是否为全空
				if(chunk2[itemp++]!=0){
					num2++;
					break;
				}
			}
			itemp = 5;
			for(int i=0; i<(w3 - w2)*3; i++){//检查是否为全空
				if(chunk3[itemp++]!=0){
					num3++;
					break;
				}
			}
			itemp = 5;
			for(int i=0; i<(width - w3)*3; i++){//检查是否为全空
				if(chunk4[itemp++]!=0){
					num4++;
					break;
				}
			}
			// An empty block is replaced by an ESC \ relative move of the same dot count, so later
			// blocks stay at their horizontal position; if all four are empty, only the feed below
			// is sent.
			if((num1!=0)||(num2!=0)||(num3!=0)||(num4!=0))//至少有一块非空
			{
			  if(num1==0){
				feed[2] = (byte)(w1%256);
				feed[3] = (byte) (w1/256);
				mSmartPrint.Print_Send(feed);//让出一些空的不打印
			 }else{
				mSmartPrint.Print_Send(chunk1);
			 }
			 if(num2==0){
				feed[2] = (byte)((w2 - w1)%256);
				feed[3] = (byte) ((w2 - w1)/256);
				mSmartPrint.Print_Send(feed);
			 }else{
				mSmartPrint.Print_Send(chunk2);
			 }
			 if(num3==0){
				feed[2] = (byte)((w3 - w2)%256);
				feed[3] = (byte) ((w3 - w2)/256);
				mSmartPrint.Print_Send(feed);
			 }else{
				mSmartPrint.Print_Send(chunk3);
			 }
			 if(num4==0){
				feed[2] = (byte)((width - w3)%256);
				feed[3] = (byte) ((width - w3)/256);
				mSmartPrint.Print_Send(feed);
			 }else{
				mSmartPrint.Print_Send(chunk4);
			 }
			}
			// ESC J 24 advances exactly one 24-dot band.
			mSmartPrint.Print_Send(feedline);//进纸
			offset += 3; 
		}
		System.out.println("@@@@@@@@@@@@@@结束"+System.currentTimeMillis()/100);
		mSmartPrint.Print_Send(new byte[] { 0x0D });
		
		mSmartPrint.sendOver();//发送完成
		
	}
	

}
