package unnamed;

public final class ImagePair {
   private Sprite imageA;
   private Sprite imageB;

   /**
    * Both sprites are built from images of resource group 26.
    */
   public ImagePair() {
      this.imageA = new Sprite(GameContext.resources.getImage(26, 2));
      this.imageB = new Sprite(GameContext.resources.getImage(26, 4));
   }
}
