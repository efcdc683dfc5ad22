/*
 * Holds one app's icon and name customization: a built-in icon picked by index when type is 0, or
 * a custom PNG file path when type is 1. optIcon turns that state into a bitmap. reset and
 * saveCustomizeIcon change the state, and saveSelf stores it as JSON under the package name
 * through TransfigurationHelper.
 */
package com.baidu.multiaccount.transfiguration;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.net.BitmapUtils;

import org.json.JSONObject;

public class TransAppInfo {
	private String packageName;
	/**
	 * -1 means no built-in icon is chosen, so optIcon skips the type 0 branch.
	 */
	private int newIconIndex = -1;
	private String newIconPath;
	private String newName = null;
	private int type;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getNewIconIndex() {
		return newIconIndex;
	}

	public void setNewIconIndex(int newIconIndex) {
		this.newIconIndex = newIconIndex;
	}

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}
	
	public String getNewIconPath() {
		return newIconPath;
	}

	public void setNewIconPath(String newIconPath) {
		this.newIconPath = newIconPath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public Bitmap optIcon(Context ctx) {
		
		if(type==0&&newIconIndex!=-1){
			Bitmap bitmap=null;
			// Stored index i refers to icons[i + 1]
			if (newIconIndex <TransfigurationHelper.icons.length-1) {
				bitmap =BitmapUtils.drawableToBitmap(ctx.getResources().
						getDrawable(TransfigurationHelper.icons[newIconIndex+1]));
			}else {
				// An out-of-range value is treated as a raw resource id. If it sits at position p
				// in icons, it is rewritten as index p-1 and saved, so later calls take the branch
				// above. For example, the id at icons[3] becomes index 2.
				List<Integer> iconIds = new ArrayList<Integer>();
				for (int icon : TransfigurationHelper.icons) {
					iconIds.add(icon);
				}
				if(iconIds.contains(newIconIndex)){
					int iconPos = iconIds.indexOf(newIconIndex);
					setNewIconIndex(iconPos-1);
					saveSelf(ctx);
					return BitmapUtils.drawableToBitmap(ctx.getResources().
							getDrawable(TransfigurationHelper.icons[iconPos]));
				}else {
					// An unknown value is cleared and saved, and the method returns null.
					setNewIconIndex(-1);
					saveSelf(ctx);
				}
			}
			return bitmap;
		}
		
		if(type==1){
			String iconPath = getNewIconPath();
			if (!TextUtils.isEmpty(iconPath)) {
				return BitmapUtils.decodeFile(iconPath);
			}
			
		}
		return null;
	}
	public void reset(Context ctx){
		// The file is deleted before the path is cleared; otherwise its location would be lost.
		if (!TextUtils.isEmpty(newIconPath)) {
			File file = new File(newIconPath);
			file.delete();
		}
		setType(0);
		setNewIconIndex(-1);
		setNewIconPath(null);
		setNewName(null);
		saveSelf(ctx);
	}
	public void saveCustomizeIcon(Context ctx,Bitmap icon){
		if (icon!=null) {
			File file = new File(ctx.getFilesDir(),"/trans");
			if(!file.exists()){
				file.mkdir();
			}
			File iconFile = new File(file, "/"+packageName+".png");
			String customizePath = iconFile.getPath();
			// This method does not call saveSelf, so the new path is persisted only when saveSelf
			// runs later.
			setNewIconPath(customizePath);
			BitmapUtils.saveBitmap(icon, customizePath, Bitmap.CompressFormat.PNG);
		}
		
	}
	public void saveSelf(Context ctx){
		JSONObject transInfo = TransfigurationHelper.transInfoToJson(this);
		// Nothing is written when the JSON conversion yields null.
		if(transInfo!=null){
			TransfigurationHelper.setAppInfo(ctx, packageName, transInfo.toString());
		}
	}
}
