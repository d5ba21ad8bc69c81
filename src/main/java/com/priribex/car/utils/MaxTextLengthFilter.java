/*
 * Limits an input field to max-1 characters, truncating typed or pasted text to fit and showing a
 * prepared toast whenever input is cut.
 */
package com.priribex.car.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

public class MaxTextLengthFilter implements InputFilter{
	private int mMaxLength;
	private Toast mToast = null;
	public MaxTextLengthFilter(Context context, int max) {
	mMaxLength = max-1;
	mToast = Toast.makeText(context, String.format("字符不能超过%d个", mMaxLength), 1000);//超过字数后弹出一个系统生成的Toast
	}

	@Override
	public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {

		// This is the room left after removing the replaced range; with max 11, 8 existing
		// characters and 5 typed, keep is 2.
		int keep = mMaxLength - (dst.length() - (dend - dstart));
		if (keep < end -start) {
		mToast.show();
		}
		
		if(keep <= 0){
		return "";
		}
		if(keep >= end - start){
		return null;//未超出限制，保持原输入
		}else{
		return src.subSequence(start, start + keep);
		}

}
}
