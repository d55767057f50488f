/*
 * Draws text from bitmap fonts whose glyphs sit in a grid of equal cells inside one Image, with up
 * to three fonts kept in parallel static arrays indexed by font slot. loadFont fills a slot from
 * an image and a text resource that gives the character set, cell size, column count and
 * per-character advances. setCurrentFont, setSpacing and setLineGap then govern every later
 * measure and draw. drawText clips to one cell per glyph and shifts the whole image so the wanted
 * cell lands at the pen. drawWrapped and lineCount wrap text inside the box given to setBox by
 * calling splitLine repeatedly; setGraphics must come before any drawing.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont 
{		   
	public static Image[] font = new Image[3];
	public static int[] cellWidth = new int[3];
	public static int[] cellHeight = new int[3];
	public static int[] columns = new int[3];
	public static String[] charSets = new String[3];
	/**
	 * One advance per character of the slot's charSets string, in the same order; setCharSet
	 * allocates each row.
	 */
	public static int[][] charAdvances = new int[3][];
	public static int[] charCount = new int[3];
	public static int currentFont = 0;

	public static int spacing = 0;
	public static int lineGap = 0;

	public static int boxX = 0;
	public static int boxY = 0;
	public static int boxWidth = 0;
	public static int boxHeight = 0;

	public static Graphics graphics;
	/**
	 * The caller's clip, captured at the start of each draw call, restored at its end and read by
	 * clipTo when clipToBox is true.
	 */
	public static int savedClipX = 0;
	public static int savedClipY = 0;
	public static int savedClipWidth = 200000;
	public static int savedClipHeight = 200000;
	/**
	 * When true, clipTo intersects the requested rectangle with the saved clip; when false the
	 * rectangle replaces the clip outright.
	 */
	public static boolean clipToBox = false;	
	
	public static void loadFont(String name, Image image, int index, Class base) 
	{
		font[index] = image;
		// The image must hold the glyphs in the grid order and cell size that the data resource
		// describes.
		parseFontData(readResource(name, base), index);
	}

	// the resource is read once to the end to find its length
	private static byte[] readResource(String name, Class base) 
	{
		// If the resource cannot be opened, both passes fail quietly and an empty array is
		// returned.
		int length = 0;
		try 
		{
			DataInputStream stream = new DataInputStream(base.getResourceAsStream(name));				
			try 
			{
				while(true)
				{
					stream.readByte();
					length++;
				}
			}
			catch(Exception ex) 
			{
				stream.close();
			}
		}
		catch(Exception ex) 
		{
		}
		byte[] data = new byte[length];
		try 
		{
			DataInputStream stream = new DataInputStream(base.getResourceAsStream(name));
			stream.readFully(data);
			stream.close();
		}
		catch(Exception ex1) 
		{ 
		}
		return data;
	}
    
	// maps a Windows-1251 byte to its Unicode character
	public static char toChar(byte decValue)
	{
	      // Non-negative bytes are returned unchanged; negative bytes are moved by a fixed offset,
	      // with three bytes handled as special cases.
	      if(decValue < 0)
	        switch(decValue)
	        {
	          case -88:
	            return (char)(decValue + 9 - 64432);
	          case -72:
	            return (char)(decValue + 73 - 64432);
	          case -71:
	            return (char)(decValue + 7437 - 64432);
	          default:
	            return (char)(decValue - 64432);
	        }
    	
	    return (char)decValue;
	} 

	/**
	 * Layout: the character-set line, then cell width, cell height and column count as decimal
	 * lines, each ending in CR (13) and one more byte that the paired d++ steps skip. Digits build
	 * up left to right, so "12" gives 0*10+1 = 1, then 1*10+2 = 12.
	 */
	private static void parseFontData(byte[] data, int index) 
	{
		int d = 0;        
        StringBuffer sb = new StringBuffer();
        for(; data[d] != 13; d++)
          sb.append(toChar(data[d]));

        setCharSet(index, sb);
		d++;
		cellWidth[index] = 0;
		d++;
		for(; data[d] != 13; d++)
			cellWidth[index] = cellWidth[index] * 10 + (data[d] - 48);
		d++;
		cellHeight[index] = 0;
		d++;
		for(; data[d] != 13; d++)
			cellHeight[index] = cellHeight[index] * 10 + (data[d] - 48);
		d++;
		columns[index] = 0;
		d++;
		for(; data[d] != 13; d++)
			columns[index] = columns[index] * 10 + (data[d] - 48);
		d++;
		// Each advance is preceded by exactly one separator byte, either the byte left after the
		// columns line or a space, which the d++ skips; two spaces in a row would read as an
		// advance of 0.
		for(int i = 0; i < charCount[index]; i++) 
		{
			charAdvances[index][i] = 0;
			d++;
			for(; data[d] != 32 && data[d] != 13; d++)
				charAdvances[index][i] = charAdvances[index][i] * 10 + (data[d] - 48);
		}
	}

	/**
	 * charAdvances is sized here, so the character-set line must be parsed before any advances are
	 * read.
	 */
	private static void setCharSet(int index, StringBuffer sb)
	{
		charSets[index] = new String(sb);
		charCount[index] = charSets[index].length();
		charAdvances[index] = new int[charCount[index]];
	}

	public static void setCurrentFont(int n) 
	{
		currentFont = n;
	}

	public static void setSpacing(int value) 
	{
		spacing = value;
	}

	public static void setLineGap(int value) 
	{
		lineGap = value;
	}

	/**
	 * For example, a cell height of 12 and a line gap of 2 give 14 pixels per line.
	 */
	public static int getLineHeight() 
	{
		return cellHeight[currentFont] + lineGap;
	}

	public static void setGraphics(Graphics gr)
	{
		graphics = gr;
	}

	/**
	 * Example with clipToBox: a saved clip at x 0 with width 100 and a request at x 90 with width
	 * 20 gives left 90 and width min(100-90, 110-90) = 10.
	 */
	private static void clipTo(int x, int y, int w, int h)
	{
		if(clipToBox) 
		{
			int left = max(x, savedClipX);         
			int width = min(savedClipX + savedClipWidth - left, (x + w) - left);
         
			int top = max(y, savedClipY);
			int height = min(savedClipY + savedClipHeight - top, (y + h) - top);
		
			graphics.setClip(left, top, width, height);         
			return ;
		}
		graphics.setClip(x, y, w, h);
	}		

	private static int min(int a, int b)
	{
		if(a < b)
			return a;
		return b;
	}

	private static int max(int a, int b)
	{
		if(a > b)
			return a;
		return b;
	}

	/**
	 * Characters missing from the set take the advance of glyph 0.
	 */
	private static int advance(char chr)
	{		
		return charAdvances[currentFont][glyphIndex(chr)];
	}

	/**
	 * Spacing is added after every character, the last one included: advances 5 and 6 with spacing
	 * 1 give 13 for a two-character string.
	 */
	public static int measureWidth(String s) 
	{
		int result=0;
		for(int i = 0; i < s.length(); i++)        
			result += advance(s.charAt(i))+spacing;
		
		return result;
	}

	/**
	 * The first character of the set doubles as the fallback glyph for anything not in the set.
	 */
	private static int glyphIndex(int c) 
	{
		int index;
		if(((index = charSets[currentFont].indexOf(c)) < 0))		
			index = 0;
		return index;
	}

	public static void drawText(String s, int x, int y, int alignment)
	{
		savedClipX = graphics.getClipX();
		savedClipY = graphics.getClipY();
		savedClipWidth = graphics.getClipWidth();
		savedClipHeight = graphics.getClipHeight();		

		// Only the horizontal flags matter; y is always the top of the cell row.
		if((alignment & Graphics.HCENTER) != 0)
		  x -= measureWidth(s) / 2;
		else
		if((alignment & Graphics.RIGHT) != 0)
		  x -= measureWidth(s);			  
		
		for(int i = 0; i < s.length(); i++)
		{
			int index = glyphIndex(s.charAt(i));						            		     		     	
			
			// Space, tab and CR draw nothing but still move the pen by their advance.
			if(s.charAt(i) != ' ' && s.charAt(i) != '\t' && s.charAt(i) != '\r')
			{
			  clipTo(x, y, cellWidth[currentFont], cellHeight[currentFont]);
 	          // With 10 columns and 8x12 cells, index 13 lies in column 3 and row 1, so the image
 	          // is drawn at (x-24, y-12) and only that cell shows through the clip.
 	          int indexX = (index % columns[currentFont]) * cellWidth[currentFont];
 	          int indexY = (index / columns[currentFont]) * cellHeight[currentFont];
		      graphics.drawImage(font[currentFont], x - indexX, y - indexY, Graphics.TOP | Graphics.LEFT);
			}                
			x += charAdvances[currentFont][index]+spacing;
		}
		
		graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
	}

	public static void drawTextInClip(String s, int x, int y, int alignment)
	{
		savedClipX = graphics.getClipX();
		savedClipY = graphics.getClipY();
		savedClipWidth = graphics.getClipWidth();
		savedClipHeight = graphics.getClipHeight();		

		if((alignment & Graphics.HCENTER) != 0)
		  x -= measureWidth(s) / 2;
		else
		if((alignment & Graphics.RIGHT) != 0)
		  x -= measureWidth(s);			  
		
		for(int i = 0; i < s.length(); i++)
		{
			int index = glyphIndex(s.charAt(i));						            		     		     	
			
			if(s.charAt(i) != ' ' && s.charAt(i) != '\t' && s.charAt(i) != '\r')
			{
			  // Unlike drawText, the vertical clip is the caller's full clip rather than one cell
			  // height.
			  clipTo(x, savedClipY, cellWidth[currentFont], savedClipHeight);
 	          int indexX = (index % columns[currentFont]) * cellWidth[currentFont];
 	          int indexY = (index / columns[currentFont]) * cellHeight[currentFont];
		      graphics.drawImage(font[currentFont], x - indexX, y - indexY, Graphics.TOP | Graphics.LEFT);
			}                 
			x += charAdvances[currentFont][index]+spacing;
		}
		
		graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
	}
	
	/**
	 * lines[1] holds the unread remainder and shrinks with each split until it is empty.
	 */
	private static int countLines(String s, int maxWidth)
	{
		String lines[] = new String[2];
		
		int count = 0;
		
		lines[1] = s;

		while (lines[1].length() != 0) 
		{          
			splitLine(lines, maxWidth, true);
			count++;
		}		
		
    	return count;
	}

	public static int lineCount(String s) 
	{
    	return countLines(s,boxWidth);
	}	

	/**
	 * Fills lines[0] with the next line of at most max pixels and leaves the rest in lines[1].
	 * Leading spaces are dropped first. word marks the last break point: the last space, or every
	 * character when wholeWords is false.
	 */
	private static void splitLine(String[] lines, int max,boolean wholeWords) 
	{
		int w = 0;
		int word = 0;
		int i;                						
		
		for(i = 0; i < lines[1].length() && lines[1].charAt(i) == ' '; i++);        
		
		lines[1] = lines[1].substring(i);
		boolean end=false;
		boolean ln=false;                
        
		for(i = 0; i < lines[1].length(); i++)
        {
          if(lines[1].charAt(i) == ' ' || (wholeWords==false))
               word = i;
          
          // The two-character sequence backslash-n forces a break; end makes the remainder skip
          // both characters.
          if(i != lines[1].length() - 1 && lines[1].charAt(i) == '\\' && (lines[1].charAt(i+1) == 'n'))
          {
          	word = i;
            ln = true;
            end = true;
            break;
          }
          
          // A real newline also breaks the line, but only that one character is skipped.
          if(lines[1].charAt(i) == '\n')
          {
          	word = i;
            ln = true;
            break;
          }
          
          w += advance(lines[1].charAt(i))+spacing;        
          
          if(w > max) 
            break;                        
        }
        
        // The whole remainder fits, so it becomes the line and the remainder is emptied, which
        // ends the loops of the callers.
        if (i >= lines[1].length())
		{
			lines[0] = lines[1];
			lines[1] = "";
			return;
		}
		
		// Taken when there is no space to break at, or in character mode at an overflow; with
		// wholeWords the overlong run is cut at the overflowing character without a hyphen.
		if((word == 0 || word == i && !wholeWords) && !ln)
		{
          if(wholeWords)		  
		  {		  			  
		  	lines[0] = lines[1].substring(0, i);
		  	lines[1] = lines[1].substring(i);
		    return;		  	 
		  }
		  // step back until a hyphen fits on the line
		  int test = max - (charAdvances[currentFont][charSets[currentFont].indexOf('-')]+spacing);		  	  
		  // Example: max 40 with a hyphen plus spacing of 5 gives test 35; characters are removed
		  // from the overflow point back until the width is at most 35, and the line keeps the
		  // characters up to index i. A hyphen is added only when neither character at the break
		  // is whitespace.
		  for(;w > test; i--)
		    w -= (advance(lines[1].charAt(i))+spacing);		  	      		  	  
		  if(lines[1].charAt(i) != ' ' && lines[1].charAt(i) != '\n' && lines[1].charAt(i) != '\t'
		     && lines[1].charAt(i+1) != ' ' && lines[1].charAt(i+1) != '\n' && lines[1].charAt(i+1) != '\t')
		    lines[0] = lines[1].substring(0, i+1) + '-';
		  else
		    lines[0] = lines[1].substring(0, i+1);
		  lines[1] = lines[1].substring(i+1);
		  return;
        }          
		
		// The break character itself, a space or newline, belongs to neither part.
		lines[0] = lines[1].substring(0, word);
		if(end==false)
        	lines[1] = lines[1].substring(word + 1);
		else
		  lines[1] = lines[1].substring(word + 2);
	}
		
	/**
	 * Sets the area used by drawWrapped for clipping and placement, and by lineCount for the wrap
	 * width.
	 */
	public static void setBox(int x, int y, int w, int h) 
	{
		boxX = x;
		boxY = y;
		boxWidth = w;
		boxHeight = h;
	}

	/**
	 * delta moves the first line vertically, so a negative value scrolls earlier lines out above
	 * the box. fullLines draws only lines that end inside the box; otherwise a partly visible last
	 * line is drawn and cut by the clip.
	 */
	public static void drawWrapped(
	    String text, int delta, int alignment, boolean fullLines, boolean wholeWords) 
	{
		int x = boxX;
		int y = boxY + delta;        
		int yb = boxY + boxHeight;
		String data[] = new String[2];
		// drawText overwrites the saved clip fields, so the original clip is kept locally
		int clipX = savedClipX = graphics.getClipX();
		int clipY = savedClipY = graphics.getClipY();
		int clipWidth = savedClipWidth = graphics.getClipWidth();
		int clipHeight = savedClipHeight = graphics.getClipHeight();        
		clipTo(boxX, boxY, boxWidth, boxHeight);
		data[0] = "";
		data[1] = text;
		// x becomes the anchor that drawText aligns each line against: the box centre or its right
		// edge.
		if((alignment & Graphics.HCENTER) != 0)
		  x += boxWidth / 2;
		else
		if((alignment & Graphics.RIGHT) != 0)
		  x += boxWidth;
		if(fullLines)
			for(; y + getLineHeight() <= yb; y += getLineHeight())
			{
				splitLine(data, boxWidth, wholeWords);                				

				// Lines above the box are still split, so the visible text continues at the
				// correct line.
				if (y >= boxY){
 					drawText(data[0], x, y, alignment);

                }
			}
		else
			for(; y <= yb; y += getLineHeight()) 
			{
				splitLine(data, boxWidth, wholeWords);
                
                
				// A line that crosses the top edge is drawn and cut by the box clip.
				if(y + getLineHeight() > boxY){
					drawText(data[0], x, y, alignment);
                }
			}
	             
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
