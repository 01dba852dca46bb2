/*
 * Holds no state; the constructor ignores its image, characters and grid-dimension arguments.
 */
import javax.microedition.lcdui.Image;

public final class ImageValidator
{

    public ImageValidator (final Image a_image, final String a_characters, final int a_imageExpectedGridDimension)
    {
    }

}
