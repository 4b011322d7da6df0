/**
 * Static front for one MusicPlayer: play remembers the last sound name and loop count, stop closes
 * the player, and changeVolume steps the volume and plays select once as a sample if play has not
 * yet been called.
 */
public class SoundManager {
   private static boolean enabled = true;
   private static MusicPlayer player = new MusicPlayer();
   private static String lastName;
   private static int lastLoopCount;

   public static void changeVolume(int direction) {
      if(direction > 0) {
         player.volumeUp();
      } else {
         player.volumeDown();
      }
         if(lastName == null) 
            player.play("select", 1);
   }

   public static void play(String name, int loopCount) {
      if(enabled) {
         lastName = name;
         lastLoopCount = loopCount;
         player.play(name, loopCount);
      }

   }

   public static void stop() {
      if(enabled) {
         player.closePlayer();
      }

   }
   
}
