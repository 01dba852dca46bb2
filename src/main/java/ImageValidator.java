import javax.microedition.lcdui.Image;

public final class ImageValidator
{

    public ImageValidator (final Image a_image, final String a_imagePath, final int a_imageExpectedGridDimension)
    {
		int imgDimensionW = a_image.getWidth();
		int stringLength = a_imagePath.length();
		int imageH = a_image.getHeight();
    }

}
