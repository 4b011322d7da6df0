public class MusicCommands {
   public static void playStart() {
      // start loops until stopped, select plays once.
      SoundManager.play("start", -1);
   }

   public static void stopSound() {
      SoundManager.stop();
   }

   public static void playSelect() {
      SoundManager.play("select", 1);
   }
   
}
