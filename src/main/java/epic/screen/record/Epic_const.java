package epic.screen.record;

/**
 * Ad unit ids, plus the switch AlbumActivity checks before adding a banner.
 */
public class Epic_const {
  public static String
          BANNER_AD_PUB_ID = "ca-app-pub-0000000000000000/0000000000",
          INTRESTITIAL_AD_PUB_ID = "ca-app-pub-0000000000000000/1111111111";


    //Turns AdMob ads on or off
    public static boolean isActive_adMob = true;
}
