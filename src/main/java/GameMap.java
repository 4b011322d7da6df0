/*
 * Loads a tile level from a resource file into the shared static tileMap and draws it shifted by
 * offsetX and offsetY. setView must run before draw: it reads the level and, for map type 0, fills
 * the arrays drawDecorations needs. All state is static, so every instance shares one map and
 * view.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMap {
   public static Image[] tiles = new Image[6];
   private static Image lightImage;
   private static Image zhuziImage;
   public static Image[] strokeImages;
   public static byte[][] tileMap;
   public static int offsetX;
   public static int offsetY;
   public static int viewX;
   public static int viewY;
   public static byte mapType = 0;
   private static int[] gridXs;
   private static int[] strokeXs;
   private static int[] strokeTypes;

   public GameMap() {
      lightImage = Utils.loadImage("/maplight.png");

      // Loads mapt0.png to mapt5.png; draw picks a tile image by the stored value modulo 6.
      for(int i = 0; i < tiles.length; ++i) {
         tiles[i] = Utils.loadImage("/mapt" + i + ".png");
      }

   }

   public void setView(byte type, int x, int y) {
      offsetX = x;
      offsetY = y;
      viewX = x;
      viewY = y;
      mapType = type;
      if(type == 0) {
         // These arrays exist only for type 0, and drawDecorations runs only for mapType 0.
         gridXs = new int[]{101, 189, 268, 356, 444, 806, 894, 982, 1060};
         strokeXs = new int[]{32, 120, 287, 375, 825, 913, 1001};
         strokeTypes = new int[]{0, 1, 3, 2, 3, 2, 1};
         if(zhuziImage == null) {
            zhuziImage = Utils.loadImage("/mapzhuzi.png");
         }
      }

      this.readLevel(type);
   }

   // Level file: two ASCII digits for the width, two for the height,
   // then each row of ASCII digits preceded by two separator bytes.
   public void readLevel(int level) {
      byte[] header = new byte[4];

      try {
         DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/level" + level + ".map"));
         stream.read(header);
         // Example: header bytes '1','2','2','0' give width 12 and height 20.
         int width = (header[0] - 48) * 10 + (header[1] - 48);
         int height = (header[2] - 48) * 10 + (header[3] - 48);
         byte[] row = new byte[width];
         tileMap = null;
         tileMap = new byte[height][width];

         for(int rowIndex = 0; rowIndex < height; ++rowIndex) {
            stream.read();
            stream.read();
            stream.read(row);

            for(int col = 0; col < width; ++col) {
               tileMap[rowIndex][col] = (byte)(row[col] - 48);
            }
         }
         stream.close();
      } catch (Exception e) {
         // A failure is only printed; rows already filled stay, and a failure before allocation
         // leaves the previous map.
         e.printStackTrace();
      }

   }

   private void drawDecorations(Graphics g) {
      int i;
      // The stroke strip is drawn only while offsetY + 63 is positive, so it is skipped once the
      // view has scrolled 63 or more pixels down.
      if(offsetY + 63 > 0) {
         if(strokeImages == null) {
            strokeImages = new Image[2];

            for(i = 0; i < strokeImages.length; ++i) {
               strokeImages[i] = Utils.loadImage("/bihua" + i + ".png");
            }
         }

         for(i = 0; i < strokeXs.length; ++i) {
            // Stroke types 0 and 1 draw their image directly; types 2 and 3 reuse image type % 2
            // through ImageDrawUtil.
            if(strokeTypes[i] < 2) {
               g.drawImage(strokeImages[strokeTypes[i]], strokeXs[i] + offsetX, 8 + offsetY, 20);
            } else {
               ImageDrawUtil.drawImageInClip(g, strokeImages[strokeTypes[i] % 2], strokeXs[i] + offsetX, 8 + offsetY);
            }
         }
      }

      for(i = 0; i < gridXs.length; ++i) {
         g.drawImage(zhuziImage, gridXs[i] + offsetX, offsetY, 20);
         g.drawImage(lightImage, gridXs[i] + offsetX + 6, 16 + offsetY, 0);
      }

   }

   public void draw(Graphics g) {
      // Integer division gives the first visible cell: offsetX -100 gives startColumn 3, whose
      // cells sit at 96 - 100 = -4.
      int startColumn = (0 - offsetX) / 32;
      int startRow = (0 - offsetY) / 16;
      g.setClip(0, 0, Utils.screenWidth, Utils.screenHeight);

      // The first tileMap index, a row in the file, is laid out along x in 32-pixel steps, and the
      // second along y in 16-pixel steps.
      for(int column = startColumn; column < startColumn + 5 + 10 && column < tileMap.length; ++column) {
         for(int row = startRow; row < startRow + 9 + 10 && row < tileMap[0].length; ++row) {
            g.drawImage(tiles[tileMap[column][row] % 6], column * 32 + offsetX, row * 16 + offsetY, 20);
         }
      }

      for(int i = 0; i < 18; ++i) {
         // Lights go on every second first-index cell, 64 pixels apart, whose value at second
         // index 6 or 11 is 0, at y 96 or 176 (6 and 11 times 16); this needs tileMap to be at
         // least 35 by 12.
         if(tileMap[i * 2][6] == 0) {
            g.drawImage(lightImage, i * 64 + offsetX, 96 + offsetY, 20);
         }

         if(tileMap[i * 2][11] == 0) {
            g.drawImage(lightImage, i * 64 + offsetX, 176 + offsetY, 20);
         }
      }

      if(mapType == 0) {
         this.drawDecorations(g);
      }

   }
}
