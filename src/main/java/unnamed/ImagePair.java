package unnamed;

public final class ImagePair {
   private Sprite imageA;
   private Sprite imageB;

   /**
    * Both sprites are built from animations of file 26.
    */
   public ImagePair() {
      this.imageA = new Sprite(GameContext.animations.loadAnimation(26, 2));
      this.imageB = new Sprite(GameContext.animations.loadAnimation(26, 4));
   }
}
