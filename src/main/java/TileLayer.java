/*
 * Holds a grid of tile ids and draws the part of it inside a screen rectangle, using a sprite's
 * frames as tile images. Tile data is loaded row by row at construction, setOffset scrolls the
 * grid, and pixelToTileX/Y with getCell let callers find the tile under a pixel.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer
{
	private Image tiles[];
	private byte cells[];
	private short gridWidth;
	private short gridHeight;
	public short tileWidth;
	public short tileHeight;
	private int tileX;
	private int tileY;
	private boolean isVisible;
	
	public TileLayer(int gridWidth, int gridHeight, Sprite sprite, byte tileData[])
	{
		tiles = sprite.frames;
		cells = new byte[gridWidth * gridHeight];
		tileWidth = sprite.getFrameWidth();
		tileHeight = sprite.getFrameHeight();
		this.gridWidth = (short)gridWidth;
		this.gridHeight = (short)gridHeight;
		isVisible = true;
		tileX = 0;
		tileY = 0;
		loadCells(tileData);
		System.gc();
	}
	
	public final byte getCell(int x, int y)
	{
		if(x < gridWidth && y < gridHeight)
		{
			// Adds back the 1 that setCell removed, returning the original id; positions past the
			// right or bottom edge read as 0.
			return (byte)(cells[x + y * gridWidth] + 1);
		} else
		{
			return 0;
		}
	}
	
	private void loadCells(byte tileData[])
	{
		for(int i = 0; i < tileData.length; i++)
		{
			int x = i % gridWidth;
			// Data is row-major: with a grid width of 20, index 45 goes to column 5, row 2.
			setCell(x, (i - x) / gridWidth, tileData[i]);
		}
		
	}
	
	public final int pixelToTileX(int px)
	{
		final int pixelWidth = getPixelWidth();
		if(px > pixelWidth)
		{
			px = pixelWidth;
		} else
		if(px < 0)
		{
			px = 0;
		}
		// Clamps into the layer, then divides: with 16 px tiles, 40 gives column 2, and the full
		// pixel width gives gridWidth, which getCell reads as 0.
		return px / tileWidth;
	}
	
	public final int pixelToTileY(int py)
	{
		final int pixelHeight = getPixelHeight();
		if(py > pixelHeight)
		{
			py = pixelHeight;
		} else
		if(py < 0)
		{
			py = 0;
		}
		return py/tileHeight;
	}
	
	public final void draw(Graphics g, int startX, int startY, int screenWidth, int screenHeight)
	{
		int startRow = 0;
		int startCol = 0;
		if(!isVisible)
			return;
		// A negative offset hides whole tiles past the left or top edge; tileX of -40 with 16 px
		// tiles starts at column 2.
		if(tileX < 0)
			startCol = pixelToTileX(Math.abs(tileX));
		if(tileY < 0)
			startRow = pixelToTileY(Math.abs(tileY));
		// Points at the start of the row; each row then skips the hidden columns
		short index = (short)(startRow * gridWidth);
		for(int i = startRow; i < gridHeight; i++)
		{
			index += startCol;
			for(int j = startCol; j < gridWidth; j++)
			{
				if(cells[index] >= 0)
				{
					int x = startX + tileX + tileWidth * j;
					int y = startY + tileY + tileHeight * i;
					if(y > startY + screenHeight)
						return;
					if(x > startX + screenWidth)
					{
						// Moves index to the start of the next row once a tile lies past the right
						// edge; a tile past the bottom edge ends drawing.
						index += gridWidth - j;
						break;
					}
					// Anchor 20 is Graphics.TOP | Graphics.LEFT.
					g.drawImage(tiles[cells[index]], x, y, 20);
				}
				index++;
			}
		}
	}
	
	// Cells hold the tile id minus one, so an id of 0 means an empty cell
	public final void setCell(int column, int row, byte tileId)
	{
		cells[column + row * gridWidth] = (byte)(tileId - 1);
	}
	
	public final int getPixelHeight()
	{
		return tileHeight * gridHeight;
	}
	
	public final int getPixelWidth()
	{
		return tileWidth * gridWidth;
	}
	
	public final void setOffset(int x, int y)
	{
		tileX = x;
		tileY = y;
	}	
}
