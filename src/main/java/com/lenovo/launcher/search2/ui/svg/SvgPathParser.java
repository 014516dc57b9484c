package com.lenovo.launcher.search2.ui.svg;

import android.graphics.Path;

/**
 * Turns SVG path data ("M10,20 C1,2 3,4 5,6 Z" ...) into a Path. Supports the commands M L H V C
 * S Q T Z in absolute and relative form (arcs are drawn as straight lines to their end point).
 */
final class SvgPathParser {
	private final String mData;
	private int mPos;

	private SvgPathParser(String data) {
		mData = data;
	}

	static Path parse(String data) {
		Path path = new Path();
		if (data != null) {
			new SvgPathParser(data).parseInto(path);
		}
		return path;
	}

	private void parseInto(Path path) {
		float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
		char cmd = 0;
		char prev = 0;
		while (true) {
			skipSeparators();
			if (mPos >= mData.length()) {
				break;
			}
			char c = mData.charAt(mPos);
			if (Character.isLetter(c) && c != 'e' && c != 'E') {
				cmd = c;
				mPos++;
			} else if (cmd == 0) {
				// Data not starting with a command: give up.
				break;
			} else if (cmd == 'M') {
				cmd = 'L'; // extra pairs after a moveto are linetos
			} else if (cmd == 'm') {
				cmd = 'l';
			}
			boolean rel = Character.isLowerCase(cmd);
			float ox = rel ? x : 0, oy = rel ? y : 0;
			switch (Character.toUpperCase(cmd)) {
			case 'M':
				x = ox + nextFloat();
				y = oy + nextFloat();
				path.moveTo(x, y);
				startX = x;
				startY = y;
				ctrlX = x;
				ctrlY = y;
				break;
			case 'L':
				x = ox + nextFloat();
				y = oy + nextFloat();
				path.lineTo(x, y);
				ctrlX = x;
				ctrlY = y;
				break;
			case 'H':
				x = ox + nextFloat();
				path.lineTo(x, y);
				ctrlX = x;
				ctrlY = y;
				break;
			case 'V':
				y = (rel ? y : 0) + nextFloat();
				path.lineTo(x, y);
				ctrlX = x;
				ctrlY = y;
				break;
			case 'C': {
				float x1 = ox + nextFloat(), y1 = oy + nextFloat();
				float x2 = ox + nextFloat(), y2 = oy + nextFloat();
				x = ox + nextFloat();
				y = oy + nextFloat();
				path.cubicTo(x1, y1, x2, y2, x, y);
				ctrlX = x2;
				ctrlY = y2;
				break;
			}
			case 'S': {
				boolean smooth = "CcSs".indexOf(prev) >= 0;
				float x1 = smooth ? 2 * x - ctrlX : x, y1 = smooth ? 2 * y - ctrlY : y;
				float x2 = ox + nextFloat(), y2 = oy + nextFloat();
				x = ox + nextFloat();
				y = oy + nextFloat();
				path.cubicTo(x1, y1, x2, y2, x, y);
				ctrlX = x2;
				ctrlY = y2;
				break;
			}
			case 'Q': {
				float x1 = ox + nextFloat(), y1 = oy + nextFloat();
				x = ox + nextFloat();
				y = oy + nextFloat();
				path.quadTo(x1, y1, x, y);
				ctrlX = x1;
				ctrlY = y1;
				break;
			}
			case 'T': {
				boolean smooth = "QqTt".indexOf(prev) >= 0;
				float x1 = smooth ? 2 * x - ctrlX : x, y1 = smooth ? 2 * y - ctrlY : y;
				x = ox + nextFloat();
				y = oy + nextFloat();
				path.quadTo(x1, y1, x, y);
				ctrlX = x1;
				ctrlY = y1;
				break;
			}
			case 'A':
				nextFloat();
				nextFloat();
				nextFloat();
				nextFloat();
				nextFloat();
				x = ox + nextFloat();
				y = oy + nextFloat();
				path.lineTo(x, y);
				ctrlX = x;
				ctrlY = y;
				break;
			case 'Z':
				path.close();
				x = startX;
				y = startY;
				ctrlX = x;
				ctrlY = y;
				break;
			default:
				return;
			}
			prev = cmd;
		}
	}

	private void skipSeparators() {
		while (mPos < mData.length()) {
			char c = mData.charAt(mPos);
			if (c == ' ' || c == ',' || c == '\n' || c == '\t' || c == '\r') {
				mPos++;
			} else {
				break;
			}
		}
	}

	private float nextFloat() {
		skipSeparators();
		int start = mPos;
		int n = mData.length();
		if (mPos < n && (mData.charAt(mPos) == '-' || mData.charAt(mPos) == '+')) {
			mPos++;
		}
		boolean dot = false;
		while (mPos < n) {
			char c = mData.charAt(mPos);
			if (Character.isDigit(c)) {
				mPos++;
			} else if (c == '.' && !dot) {
				dot = true;
				mPos++;
			} else if ((c == 'e' || c == 'E') && mPos + 1 < n) {
				mPos++;
				if (mData.charAt(mPos) == '-' || mData.charAt(mPos) == '+') {
					mPos++;
				}
			} else {
				break;
			}
		}
		if (start == mPos) {
			throw new IllegalArgumentException("number expected at " + start + " in path data");
		}
		return Float.parseFloat(mData.substring(start, mPos));
	}
}
