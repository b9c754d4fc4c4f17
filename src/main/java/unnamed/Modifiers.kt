package unnamed

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

import com.galtemex.tbdsports.ui.theme.AppRed

/** Rounds the corners by [radius] dp and casts a red glow of that size around the shape. */
fun Modifier.glow(radius: Float): Modifier = shadow(
    elevation = radius.dp,
    shape = RoundedCornerShape(radius.dp),
    clip = true,
    ambientColor = AppRed,
    spotColor = AppRed
)

/** Clips to a rounded rectangle with corners of [radius] dp. */
fun Modifier.clipRounded(radius: Float): Modifier = clip(RoundedCornerShape(radius.dp))
