public class MusicCommands {
   public static void playStart() {
      // start uses priority -1, select uses 1.
      SoundManager.play("start", -1);
   }

   public static void stopSound() {
      SoundManager.stop();
   }

   public static void playSelect() {
      SoundManager.play("select", 1);
   }
   
}
