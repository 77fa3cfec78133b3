package quarovan.misc;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ImageUtil
{
    // the image's own pixels, not a copy: only for images backed by ints, such as TYPE_INT_RGB
    public static int[] accessRasterIntArray(BufferedImage image)
    {
        return ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
    }
}
