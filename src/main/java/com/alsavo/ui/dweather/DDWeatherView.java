/*
 * A single-line white text view that, once init() is called, fetches the server's "weather" reply
 * and shows city, condition text and temperature separated by spaces. The constructor only sets
 * styling, so nothing is requested until init(). Error and failure replies leave the text
 * unchanged.
 */
package com.alsavo.ui.dweather;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavo.commons.constants.DDConstants;
import com.alsavo.http.DDHttp;
import com.alsavo.http.NetCode;
import com.alsavo.http.data.ObjectRCB;

/**
 * The bar's weather: "city text temp" from the server's weather reply.
 */
public class DDWeatherView extends TextView {

	public DDWeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(Color.WHITE);
		setTextSize(12);
		setSingleLine(true);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(10, 0, 0, 0);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View getView() {
		return this;
	}

	public void init() {
		// A null reply keeps the current text; otherwise the three fields are joined with single
		// spaces.
		DDHttp.GET(DDConstants.API_HOST + "weather", new ObjectRCB<Weather>() {
			@Override
			public void onSuccess(Weather w) {
				if (w != null) {
					setText(w.city + " " + w.text + " " + w.temp);
				}
			}

			@Override
			public void onError(NetCode netCode) {
			}

			@Override
			protected void onFail(int code, String msg) {
			}
		});
	}

	static class Weather {
		String city;
		String temp;
		String text;
	}
}
