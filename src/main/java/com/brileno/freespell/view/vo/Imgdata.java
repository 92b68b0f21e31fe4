/*
 * A Serializable carrier for one chosen cake: its bitmap, its PathMap record and a price string.
 * The tile views send it to a Handler as the message object, and only FreespellnewView fills
 * moneystr.
 */
package com.brileno.freespell.view.vo;

import android.graphics.Bitmap;

import com.bririvo.util.PathMap;

import java.io.Serializable;

public class Imgdata implements Serializable {

	//蛋糕结构数据
	Bitmap bmp = null;
	PathMap pmp = null;
	String moneystr;

	public String getMoneystr() {
		return moneystr;
	}

	public void setMoneystr(String moneystr) {
		this.moneystr = moneystr;
	}

	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}

	public PathMap getPmp() {
		return pmp;
	}

	public void setPmp(PathMap pmp) {
		this.pmp = pmp;
	}

	

}
