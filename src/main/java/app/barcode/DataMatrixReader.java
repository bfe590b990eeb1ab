/*
 * Decodes a Data Matrix symbol from a binary image through the ZXing Reader interface, taking one
 * of two routes. With the PURE_BARCODE hint it reads modules straight off an axis-aligned bitmap.
 * Otherwise it uses DataMatrixDetector's corner points and transition counts to order the four
 * corners, rebuild the fourth corner, pull the corners onto the corner modules and sample a
 * perspective-corrected grid. Both routes pass the module grid to the shared cache decoder and
 * then copy its DecoderResult into a Result with format, points and metadata. All working values
 * are locals, so no state carries from one decode call to the next.
 */
package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.PerspectiveTransform;

import detector.RectangleDetector;

import media.picker.DownloadCallback;

import sampling.GridSampling;

import tech.sud.gip.asr.base.DataMatrixDetector;

import java.util.List;
import java.util.Map;

import y3.c_2;
import y3.e_2;

public final class DataMatrixReader implements Reader {
    /**
     * Decoder shared by every decode call on this reader; both branches pass their sampled
     * BitMatrix to its decode method.
     */
    public final DownloadCallback cache = new DownloadCallback(25);

    /**
     * Shared zero-length array returned as the result points on the pure-barcode route, which has
     * no located corners to report.
     */
    public static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

    /**
     * Nothing to clear, because decode keeps all of its working values in locals.
     */
    @Override
    public void reset() {
    }

    /**
     * Locates and decodes a Data Matrix code in an image.
     *
     * @return the decoded result with its corner points and metadata
     */
    @Override
    public Result decode(BinaryBitmap image, Map hints)
            throws c_2, e_2, NotFoundException {
        DecoderResult decoderResult;
        ResultPoint[] points;
        // A null hints map takes the detector route; only the presence of the PURE_BARCODE key
        // matters, not its value.
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            BitMatrix bits = image.a();
            int[] leftTopBlack = bits.e();
            int[] rightBottomBlack = bits.c();
            // Without both extreme points there is nothing to size, so the image is reported as
            // not found.
            if (leftTopBlack == null || rightBottomBlack == null) {
                throw NotFoundException.getNotFoundInstance();
            }

            // Measure the module size along the row of the top-left black module
            int width = bits.a;
            int scanX = leftTopBlack[0];
            int scanY = leftTopBlack[1];
            while (scanX < width && bits.b(scanX, scanY)) {
                scanX++;
            }
            // If the run reaches the right edge, the end of the module can't be seen and its width
            // can't be measured.
            if (scanX == width) {
                throw NotFoundException.getNotFoundInstance();
            }

            // moduleSize is the run length in pixels; zero means the start pixel itself failed the
            // bits.b test.
            int moduleSize = scanX - leftTopBlack[0];
            if (moduleSize == 0) {
                throw NotFoundException.getNotFoundInstance();
            }

            int top = leftTopBlack[1];
            int bottom = rightBottomBlack[1];
            int left = leftTopBlack[0];
            int right = rightBottomBlack[0];
            // The span counts both end pixels, hence the +1; e.g. left 10, right 109 and
            // moduleSize 10 give (109 - 10 + 1) / 10 = 10 modules, and integer division drops any
            // partial module.
            int matrixWidth = (right - left + 1) / moduleSize;
            int matrixHeight = (bottom - top + 1) / moduleSize;
            if (matrixWidth <= 0 || matrixHeight <= 0) {
                throw NotFoundException.getNotFoundInstance();
            }

            // Half a module moves each sample from a module's first pixel to its middle, so with
            // moduleSize 10 and left 10 the columns are read at 15, 25, 35 and so on.
            int nudge = moduleSize / 2;
            top += nudge;
            left += nudge;

            BitMatrix newBits = new BitMatrix(matrixWidth, matrixHeight);
            for (int y = 0; y < matrixHeight; y++) {
                int iOffset = top + y * moduleSize;
                for (int x = 0; x < matrixWidth; x++) {
                    // Each source pixel that passes bits.b is copied through newBits.h into cell
                    // (x, y) of the matrixWidth by matrixHeight grid; other cells are left as
                    // created.
                    if (bits.b(left + x * moduleSize, iOffset)) {
                        newBits.h(x, y);
                    }
                }
            }
            decoderResult = cache.decode(newBits);
            points = EMPTY_POINTS;
        } else {
            BitMatrix bits = image.a();
            DataMatrixDetector detector = new DataMatrixDetector(bits);
            ResultPoint[] detectorPoints = ((RectangleDetector) detector.rectangleDetector).detect();
            ResultPoint cornerPoint1 = detectorPoints[0];
            ResultPoint cornerPoint2 = detectorPoints[1];
            // Indexes 2 and 3 are taken in swapped order, so cornerPoint1 to cornerPoint4 and the
            // sides length1 to length4 follow that sequence.
            ResultPoint cornerPoint3 = detectorPoints[3];
            ResultPoint cornerPoint4 = detectorPoints[2];

            // Each length is the transition count along one side of the loop cornerPoint1, 2, 3, 4
            // and back to 1.
            int length1 = detector.transitionsBetween(cornerPoint1, cornerPoint2);
            int length2 = detector.transitionsBetween(cornerPoint2, cornerPoint3);
            int length3 = detector.transitionsBetween(cornerPoint3, cornerPoint4);
            int length4 = detector.transitionsBetween(cornerPoint4, cornerPoint1);

            // Rotate the corners so that the side with the fewest transitions comes first
            ResultPoint[] corners = {cornerPoint4, cornerPoint1, cornerPoint2, cornerPoint3};
            // The starting order already puts the side measured by length1 between corners[1] and
            // corners[2], and each rotation below keeps that slot for the new shortest side.
            // Strict comparisons let a tie keep the earlier side: lengths 20, 20, 18, 30 choose
            // length3.
            int shortestLength = length1;
            if (length1 > length2) {
                corners[0] = cornerPoint1;
                corners[1] = cornerPoint2;
                corners[2] = cornerPoint3;
                corners[3] = cornerPoint4;
                shortestLength = length2;
            }
            if (shortestLength > length3) {
                corners[0] = cornerPoint2;
                corners[1] = cornerPoint3;
                corners[2] = cornerPoint4;
                corners[3] = cornerPoint1;
                shortestLength = length3;
            }
            if (shortestLength > length4) {
                corners[0] = cornerPoint3;
                corners[1] = cornerPoint4;
                corners[2] = cornerPoint1;
                corners[3] = cornerPoint2;
            }

            ResultPoint topLeft = corners[0];
            ResultPoint bottomLeft = corners[1];
            ResultPoint bottomRight = corners[2];
            ResultPoint topRight = corners[3];

            // Choose the orientation by comparing transitions from the shifted middle corners
            int shiftDistance = (detector.transitionsBetween(topLeft, topRight) + 1) * 4;
            // Both bottom corners move toward each other by (top-side transitions + 1) * 4, e.g.
            // 13 transitions give 56. If the left shifted point sees fewer transitions to its top
            // corner, the order stays; otherwise it rotates by one so bottomLeft becomes the first
            // corner.
            ResultPoint shiftedBottomLeft = DataMatrixDetector.shiftPoint(bottomLeft, bottomRight, shiftDistance);
            ResultPoint shiftedBottomRight = DataMatrixDetector.shiftPoint(bottomRight, bottomLeft, shiftDistance);
            if (detector.transitionsBetween(shiftedBottomLeft, topLeft)
                    < detector.transitionsBetween(shiftedBottomRight, topRight)) {
                corners[0] = topLeft;
                corners[1] = bottomLeft;
                corners[2] = bottomRight;
                corners[3] = topRight;
            } else {
                corners[0] = bottomLeft;
                corners[1] = bottomRight;
                corners[2] = topRight;
                corners[3] = topLeft;
            }

            // Estimate the fourth corner from the other three and keep the better candidate
            topLeft = corners[0];
            // The names are reloaded because the orientation step may have rotated corners;
            // corners[3] is only a rough top-right here and is replaced below.
            bottomLeft = corners[1];
            bottomRight = corners[2];
            topRight = corners[3];
            int transitionsTopRight = detector.transitionsBetween(topLeft, topRight);
            ResultPoint shiftedTopLeft = DataMatrixDetector.shiftPoint(topLeft, bottomLeft,
                    (detector.transitionsBetween(bottomLeft, topRight) + 1) * 4);
            ResultPoint shiftedFromBottomRight = DataMatrixDetector.shiftPoint(bottomRight, bottomLeft,
                    (transitionsTopRight + 1) * 4);
            int transitionsFromTopLeft = detector.transitionsBetween(shiftedTopLeft, topRight);
            int transitionsFromBottomRight = detector.transitionsBetween(shiftedFromBottomRight, topRight);

            // Each candidate is topRight plus one side vector divided by (transitions + 1); e.g.
            // bottomRight minus bottomLeft of (100, 0) with 19 transitions adds (5, 0).
            float divisor1 = transitionsFromTopLeft + 1;
            ResultPoint candidate1 = new ResultPoint(
                    (bottomRight.a - bottomLeft.a) / divisor1 + topRight.a,
                    (bottomRight.b - bottomLeft.b) / divisor1 + topRight.b);
            float divisor2 = transitionsFromBottomRight + 1;
            ResultPoint candidate2 = new ResultPoint(
                    (topLeft.a - bottomLeft.a) / divisor2 + topRight.a,
                    (topLeft.b - bottomLeft.b) / divisor2 + topRight.b);

            // If neither candidate passes isValid, the corner is null and decoding fails below; if
            // only one passes, it is used. If both pass, the larger transition sum from the two
            // shifted points wins and a tie goes to candidate2, so sums 10 and 12 pick candidate2.
            ResultPoint correctedTopRight = candidate1;
            if (!detector.isValid(candidate1)) {
                if (!detector.isValid(candidate2)) {
                    correctedTopRight = null;
                } else {
                    correctedTopRight = candidate2;
                }
            } else if (detector.isValid(candidate2)) {
                int sum1 = detector.transitionsBetween(shiftedTopLeft, candidate1)
                        + detector.transitionsBetween(shiftedFromBottomRight, candidate1);
                int sum2 = detector.transitionsBetween(shiftedTopLeft, candidate2)
                        + detector.transitionsBetween(shiftedFromBottomRight, candidate2);
                if (sum1 <= sum2) {
                    correctedTopRight = candidate2;
                }
            }
            corners[3] = correctedTopRight;

            if (correctedTopRight == null) {
                throw NotFoundException.getNotFoundInstance();
            }

            // Move the corners to the centres of the corner modules
            topLeft = corners[0];
            bottomLeft = corners[1];
            bottomRight = corners[2];
            int dimensionTopRight = detector.transitionsBetween(topLeft, correctedTopRight) + 1;
            ResultPoint shiftedA = DataMatrixDetector.shiftPoint(topLeft, bottomLeft,
                    (detector.transitionsBetween(bottomRight, correctedTopRight) + 1) * 4);
            ResultPoint shiftedC = DataMatrixDetector.shiftPoint(bottomRight, bottomLeft, dimensionTopRight * 4);
            int transitionsA = detector.transitionsBetween(shiftedA, correctedTopRight);
            int dimensionV = transitionsA + 1;
            int transitionsC = detector.transitionsBetween(shiftedC, correctedTopRight);
            int dimensionH = transitionsC + 1;
            // An odd dimension is raised to the next even number: transitionsA 12 gives dimensionV
            // 13 and evenV 14, while transitionsA 13 gives 14 unchanged.
            int evenV = (dimensionV & 1) == 1 ? transitionsA + 2 : dimensionV;
            int evenH = (dimensionH & 1) == 1 ? transitionsC + 2 : dimensionH;
            // The average of the four corners is the point each corner is pushed away from by
            // moveAway.
            float centerX = (topLeft.a + bottomLeft.a + bottomRight.a + correctedTopRight.a) / 4.0F;
            float centerY = (topLeft.b + bottomLeft.b + bottomRight.b + correctedTopRight.b) / 4.0F;
            ResultPoint movedTopLeft = DataMatrixDetector.moveAway(topLeft, centerX, centerY);
            ResultPoint movedBottomLeft = DataMatrixDetector.moveAway(bottomLeft, centerX, centerY);
            ResultPoint movedBottomRight = DataMatrixDetector.moveAway(bottomRight, centerX, centerY);
            ResultPoint movedTopRight = DataMatrixDetector.moveAway(correctedTopRight, centerX, centerY);
            // Each moved corner is shifted first toward the corner on its own left or right side
            // by shiftH, then toward the corner on its own top or bottom side by shiftV; e.g.
            // evenH 14 gives shiftH 56.
            int shiftH = evenH * 4;
            ResultPoint shiftedMovedTopLeft = DataMatrixDetector.shiftPoint(movedTopLeft, movedBottomLeft, shiftH);
            int shiftV = evenV * 4;
            ResultPoint[] centered = {DataMatrixDetector.shiftPoint(shiftedMovedTopLeft, movedTopRight, shiftV),
                    DataMatrixDetector.shiftPoint(
                            DataMatrixDetector.shiftPoint(movedBottomLeft, movedTopLeft, shiftH), movedBottomRight, shiftV),
                    DataMatrixDetector.shiftPoint(
                            DataMatrixDetector.shiftPoint(movedBottomRight, movedTopRight, shiftH), movedBottomLeft, shiftV),
                    DataMatrixDetector.shiftPoint(
                            DataMatrixDetector.shiftPoint(movedTopRight, movedBottomRight, shiftH), movedTopLeft, shiftV)};

            ResultPoint gridTopLeft = centered[0];
            ResultPoint gridBottomLeft = centered[1];
            ResultPoint gridBottomRight = centered[2];
            ResultPoint gridTopRight = centered[3];
            // The grid size is measured again on the adjusted corners, along the top edge and the
            // right edge, and raised to even numbers in the same way.
            int transitionsTop = detector.transitionsBetween(gridTopLeft, gridTopRight);
            int dimensionTop = transitionsTop + 1;
            int transitionsRight = detector.transitionsBetween(gridBottomRight, gridTopRight);
            int dimensionRight = transitionsRight + 1;
            if ((dimensionTop & 1) == 1) {
                dimensionTop = transitionsTop + 2;
            }
            if ((dimensionRight & 1) == 1) {
                dimensionRight = transitionsRight + 2;
            }
            // Treat nearly square symbols as square
            if (dimensionTop * 4 < dimensionRight * 6 && dimensionRight * 4 < dimensionTop * 6) {
                // Both ratios must be under 1.5: 14 and 16 pass (56 < 96 and 64 < 84) and both
                // become 16, while 12 and 26 fail (104 is not below 72) and stay rectangular.
                dimensionTop = Math.max(dimensionTop, dimensionRight);
                dimensionRight = dimensionTop;
            }

            // The transform maps module-centre coordinates, from 0.5 to dimension - 0.5 on each
            // axis, onto the four adjusted corners in the order top-left, top-right, bottom-right,
            // bottom-left.
            float maxX = dimensionTop - 0.5F;
            float maxY = dimensionRight - 0.5F;
            BitMatrix sampleGrid = GridSampling.sampleGrid(
                    bits,
                    dimensionTop,
                    dimensionRight,
                    PerspectiveTransform.quadrilateralToQuadrilateral(
                            0.5f, 0.5f,
                            maxX, 0.5f,
                            maxX, maxY,
                            0.5f, maxY,
                            gridTopLeft.a, gridTopLeft.b,
                            gridTopRight.a, gridTopRight.b,
                            gridBottomRight.a, gridBottomRight.b,
                            gridBottomLeft.a, gridBottomLeft.b));

            // The returned points run topLeft, bottomLeft, bottomRight, topRight, the order in
            // which the adjusted corners were built.
            points = new ResultPoint[]{gridTopLeft, gridBottomLeft, gridBottomRight, gridTopRight};
            decoderResult = cache.decode(sampleGrid);
        }
        // Both branches meet here; byte segments and the error-correction level are attached only
        // when non-null, while the errors-corrected value is always stored.
        Result result = new Result(decoderResult.b, decoderResult.a, points, BarcodeFormat.DATA_MATRIX);
        List byteSegments = decoderResult.c;
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.d;
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        result.putMetadata(ResultMetadataType.ERRORS_CORRECTED, decoderResult.e);
        int symbologyModifier = decoderResult.j;
        // The identifier is "]d" followed by the decoder's modifier, e.g. modifier 1 gives "]d1".
        String aiData = "]d" + symbologyModifier;
        result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, aiData);
        return result;
    }
}
