/*
 * Lets the user pan and pinch-zoom a decoded JPEG behind a fixed 3:4 frame, then re-encodes the
 * framed part of the full-resolution bitmap as a new JPEG. ImageCropScreen keeps the measured view
 * size, a zoom factor applied on top of the fill-the-view scale, and a pan offset. Gestures update
 * these values, and clampOffset pulls the offset back so the image keeps covering the frame.
 * cropSize, baseScale and minScale give the gesture code, the drawn overlay and renderCrop the
 * same geometry, and renderCrop runs that geometry backwards to find source pixels.
 */
package pw.otk.lk2.feature.staff.photo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ImageCropScreen(
    sourceJpeg: ByteArray,
    onCrop: (ByteArray) -> Unit,
    onCancel: () -> Unit,
) {
    // Keyed on the byte array, so the JPEG is decoded once per input rather than on every
    // recomposition.
    val bitmap = remember(sourceJpeg) {
        BitmapFactory.decodeByteArray(sourceJpeg, 0, sourceJpeg.size)
    }
    if (bitmap == null) {
        // A failed decode cancels the screen. The call runs from an effect, once, after
        // composition, never during it.
        LaunchedEffect(Unit) { onCancel() }
        return
    }

    val viewSize = remember { mutableStateOf(IntSize.Zero) }
    // Multiplier on top of baseScale, where 1 means the image exactly fills the view as
    // ContentScale.Crop would.
    val scale = remember { mutableFloatStateOf(1f) }
    val offsetX = remember { mutableFloatStateOf(0f) }
    val offsetY = remember { mutableFloatStateOf(0f) }
    // Size for which scale and offsets were last reset, so they are reset once per distinct
    // measured size.
    val initializedFor = remember { mutableStateOf(IntSize.Zero) }
    val aspectW = 3f
    val aspectH = 4f
    val insets = WindowInsets.systemBars.asPaddingValues()

    // Fill the crop frame once the view size is known.
    LaunchedEffect(viewSize.value) {
        // Skips the first pass, where the view is still unmeasured at 0x0.
        if (viewSize.value != IntSize.Zero && viewSize.value != initializedFor.value) {
            // Starts zoomed out as far as allowed, so the whole frame is just covered.
            scale.floatValue = minScale(bitmap, viewSize.value, aspectW, aspectH)
            offsetX.floatValue = 0f
            offsetY.floatValue = 0f
            initializedFor.value = viewSize.value
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onSizeChanged { viewSize.value = it },
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clipToBounds()
                .pointerInput(viewSize.value) {
                    // Rotation and centroid are ignored, so zoom always scales about the view
                    // centre, matching how graphicsLayer scales by default.
                    detectTransformGestures { _, pan, zoom, _ ->
                        scale.floatValue = maxOf(scale.floatValue * zoom,
                            minScale(bitmap, viewSize.value, aspectW, aspectH),
                        )
                        offsetX.floatValue += pan.x
                        offsetY.floatValue += pan.y
                        // Clamping after both pan and zoom keeps the frame covered even when
                        // zooming out shrinks the allowed overhang.
                        clampOffset(bitmap, viewSize.value, aspectW, aspectH, scale, offsetX, offsetY)
                    }
                },
            contentAlignment = Alignment.TopStart,
        ) {
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        // The image is scaled about its centre and then shifted by the offset;
                        // renderCrop assumes exactly this placement.
                        scaleX = scale.floatValue
                        scaleY = scale.floatValue
                        translationX = offsetX.floatValue
                        translationY = offsetY.floatValue
                    },
            )
        }

        // Dim everything outside the crop frame with a cut-out rounded rect.
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen },
        ) {
            // Offscreen compositing on this layer lets BlendMode.Clear below erase only the dim
            // fill, so the photo shows through the hole. The frame is recomputed from the canvas
            // size on every draw.
            val crop = cropSize(aspectW, aspectH, size.width.toInt(), size.height.toInt())
            val left = (size.width - crop.width) / 2f
            val top = (size.height - crop.height) / 2f
            val radius = CornerRadius(8.dp.toPx(), 8.dp.toPx())

            drawRect(color = Color.Black.copy(alpha = 0.55f), size = size)
            // Punches the rounded crop frame out of the dim rectangle drawn just before it, so
            // this step must follow that one.
            drawRoundRect(
                color = Color.Transparent,
                topLeft = Offset(left, top),
                size = crop,
                cornerRadius = radius,
                blendMode = BlendMode.Clear,
            )
            drawRoundRect(
                color = Color.White.copy(alpha = 0.75f),
                topLeft = Offset(left, top),
                size = crop,
                cornerRadius = radius,
                style = Stroke(width = 1.5f.dp.toPx()),
            )

            // Corner marks for the photo-crop frame affordance.
            val arm = 20.dp.toPx()
            // Each corner gets two 20 dp arms that run inward along the frame edges from the
            // corner point.
            val stroke = 3.dp.toPx()
            val right = left + crop.width
            val bottom = top + crop.height
            val color = Color.White
            // Top-left
            drawLine(color, Offset(left, top), Offset(left + arm, top), stroke)
            drawLine(color, Offset(left, top), Offset(left, top + arm), stroke)
            // Top-right
            drawLine(color, Offset(right, top), Offset(right - arm, top), stroke)
            drawLine(color, Offset(right, top), Offset(right, top + arm), stroke)
            // Bottom-left
            drawLine(color, Offset(left, bottom), Offset(left + arm, bottom), stroke)
            drawLine(color, Offset(left, bottom), Offset(left, bottom - arm), stroke)
            // Bottom-right
            drawLine(color, Offset(right, bottom), Offset(right - arm, bottom), stroke)
            drawLine(color, Offset(right, bottom), Offset(right, bottom - arm), stroke)
        }

        // System-bar padding keeps the buttons and the hint clear of the status and navigation
        // bars.
        Column(modifier = Modifier.fillMaxSize().padding(insets)) {
            // Top bar: cancel / crop.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(onClick = onCancel, content = ImageCropButtonLabels.cancelLabel)
                // Reads the current state at tap time. If renderCrop returns null, nothing happens
                // and the screen stays open.
                TextButton(onClick = {
                    val jpeg = renderCrop(
                        bitmap = bitmap,
                        viewW = viewSize.value.width,
                        viewH = viewSize.value.height,
                        scale = scale.floatValue,
                        offsetX = offsetX.floatValue,
                        offsetY = offsetY.floatValue,
                        aspectW = aspectW,
                        aspectH = aspectH,
                    )
                    if (jpeg != null) onCrop(jpeg)
                }, content = ImageCropButtonLabels.doneLabel)
            }

            // Hint below the crop frame.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter,
            ) {
                // Hint text telling the user to move and scale the photo.
                Text(
                    text = "Перемещайте и масштабируйте фото",
                    color = Color.White.copy(alpha = 0.45f),
                    fontSize = 12.5.sp,
                    modifier = Modifier.padding(bottom = 16.dp),
                )
            }
        }
    }
}

/**
 * Example: a 1080x1920 view gives limits of 885.6x1382.4; 1382.4·0.75 = 1036.8, so the width is
 * 885.6 and the height is 885.6/3·4 = 1180.8. The 0.82 and 0.72 margins hold for any view shape.
 */
private fun cropSize(aspectW: Float, aspectH: Float, viewW: Int, viewH: Int): Size {
    if (viewW == 0 || viewH == 0) return Size(0f, 0f)
    val maxW = viewW * 0.82f
    val maxH = viewH * 0.72f
    val frameW = minOf(maxW, maxH * (aspectW / aspectH))
    val frameH = frameW / aspectW * aspectH
    return Size(frameW, frameH)
}

// Scale that makes the image exactly fill the view (ContentScale.Crop equivalent).
private fun baseScale(bitmap: Bitmap, viewW: Int, viewH: Int): Float {
    // Example: a 3000x4000 bitmap in 1080x1920 gives sx 0.36 and sy 0.48, so the scale is 0.48 and
    // the image is drawn at 1440x1920.
    if (viewW == 0 || viewH == 0) return 1f
    val sx = viewW.toFloat() / bitmap.width
    val sy = viewH.toFloat() / bitmap.height
    return maxOf(sx, sy)
}

/**
 * Smallest zoom at which the drawn image still covers the frame on both axes. Example: a 4000x3000
 * bitmap in 1080x1920 has base 0.64 and effective size 2560x1920, so the result is max(885.6/2560,
 * 1180.8/1920) ≈ 0.615. A value below 1 is possible.
 */
private fun minScale(bitmap: Bitmap, viewSize: IntSize, aspectW: Float, aspectH: Float): Float {
    val crop = cropSize(aspectW, aspectH, viewSize.width, viewSize.height)
    if (crop.width == 0f || crop.height == 0f) return 1f
    val base = baseScale(bitmap, viewSize.width, viewSize.height)
    val effW = bitmap.width * base
    val effH = bitmap.height * base
    return maxOf(crop.width / effW, crop.height / effH)
}

// Keeps the image covering the whole crop frame — no blank space inside it.
private fun clampOffset(
    bitmap: Bitmap,
    viewSize: IntSize,
    aspectW: Float,
    aspectH: Float,
    scale: MutableFloatState,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState,
) {
    // Both the image and the frame are centred, so each offset may reach half the overhang.
    // Example: 2560x1920 at zoom 0.615 is 1574.4x1180.8, which allows x within ±344.4 and y only
    // 0.
    val crop = cropSize(aspectW, aspectH, viewSize.width, viewSize.height)
    val base = baseScale(bitmap, viewSize.width, viewSize.height)
    val actualW = bitmap.width * base * scale.floatValue
    val actualH = bitmap.height * base * scale.floatValue
    val allowX = if (actualW >= crop.width) (actualW - crop.width) / 2f else 0f
    val allowY = if (actualH >= crop.height) (actualH - crop.height) / 2f else 0f
    offsetX.floatValue = offsetX.floatValue.coerceIn(-allowX, allowX)
    offsetY.floatValue = offsetY.floatValue.coerceIn(-allowY, allowY)
}

/**
 * Maps the on-screen frame back to bitmap pixels, so the output keeps the source resolution rather
 * than the screen's. Returns null if the view is unmeasured or the region is under 1 px.
 */
private fun renderCrop(
    bitmap: Bitmap,
    viewW: Int,
    viewH: Int,
    scale: Float,
    offsetX: Float,
    offsetY: Float,
    aspectW: Float,
    aspectH: Float,
): ByteArray? {
    if (viewW <= 0 || viewH <= 0) return null
    val crop = cropSize(aspectW, aspectH, viewW, viewH)
    // Same value as baseScale. The zero-size case is already excluded above.
    val base = maxOf(viewW.toFloat() / bitmap.width, viewH.toFloat() / bitmap.height)
    val totalScale = base * scale
    val displayedW = bitmap.width * totalScale
    val displayedH = bitmap.height * totalScale
    // Example: 3000x4000 in 1080x1920 at zoom 1 with no pan gives totalScale 0.48, displayed size
    // 1440x1920, imageLeft −180 and imageTop 0.
    val imageLeft = viewW / 2f + offsetX - displayedW / 2f
    val imageTop = viewH / 2f + offsetY - displayedH / 2f
    val cropLeftInView = (viewW - crop.width) / 2f
    val cropTopInView = (viewH - crop.height) / 2f
    // Continuing the example: the frame starts at 97.2,369.6, so srcLeft = 277.2/0.48 = 577.5 and
    // srcTop = 369.6/0.48 = 770. The clamps keep the region inside the bitmap.
    val srcLeft = ((cropLeftInView - imageLeft) / totalScale).coerceIn(0f, bitmap.width.toFloat())
    val srcTop = ((cropTopInView - imageTop) / totalScale).coerceIn(0f, bitmap.height.toFloat())
    val srcRight = (srcLeft + crop.width / totalScale).coerceIn(0f, bitmap.width.toFloat())
    val srcBottom = (srcTop + crop.height / totalScale).coerceIn(0f, bitmap.height.toFloat())
    // Continuing the example: the region is 885.6/0.48 = 1845 by 1180.8/0.48 = 2460 source pixels.
    val outW = (srcRight - srcLeft).toInt()
    val outH = (srcBottom - srcTop).toInt()
    if (outW < 1 || outH < 1) return null

    // A new ARGB bitmap exactly the size of the region; the source rect is scaled into it with
    // filtering.
    val result = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(result)
    val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG or android.graphics.Paint.FILTER_BITMAP_FLAG)
    canvas.drawBitmap(
        bitmap,
        android.graphics.Rect(srcLeft.toInt(), srcTop.toInt(), srcRight.toInt(), srcBottom.toInt()),
        android.graphics.Rect(0, 0, outW, outH),
        paint,
    )
    val out = java.io.ByteArrayOutputStream()
    // Encoded as JPEG at quality 90 into memory, and those bytes are the result.
    result.compress(Bitmap.CompressFormat.JPEG, 90, out)
    return out.toByteArray()
}
