public class SoundManager {
   private static boolean enabled = true;
   private static MusicPlayer player = new MusicPlayer();
   private static String lastName;
   private static int lastPriority;

   public static void setMode(int direction) {
      if(direction > 0) {
         player.volumeUp();
      } else {
         player.volumeDown();
      }
         // The preview plays only while nothing has gone through play().
         if(lastName == null) 
            player.play("select", 1);
   }

   public static void play(String name, int priority) {
      if(enabled) {
         lastName = name;
         lastPriority = priority;
         player.play(name, priority);
      }

   }

   public static void stop() {
      // Like play, stop does nothing when sound is disabled.
      if(enabled) {
         player.closePlayer();
      }

   }
   
}
