/*
 * Draws a read-only preview of a vehicle number plate from two strings and a PlateMode.
 * PlateMode.Ru gives a white plate split into the main number and a region panel with flag stripes
 * and a RUS tag. Every other mode gives a dark label beside a wide number field and shows no
 * region. Empty strings show grey placeholders, so the plate keeps its shape before anything is
 * typed.
 */
package pw.otk.lk2.feature.cars.form.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import pw.otk.lk2.data.cars.PlateMode
import pw.otk.lk2.ui.theme.OTK

/**
 * The caller's modifier goes only on the outer Row of either branch; inner parts start from a
 * fresh Modifier, so outside sizing or padding is not applied to them again.
 */
@Composable
fun RuPlateView(
	main   : String,
	region : String,
	mode   : PlateMode,
	modifier: Modifier = Modifier
) {
	// Only an exact Ru match takes the standard layout; any other PlateMode value falls to the
	// else branch.
	if (mode == PlateMode.Ru) {
		Row(
			modifier  = modifier
				.clip(RoundedCornerShape(8.dp))
				.background(Color.White)
				.border(1.dp, Color(0xFFDCD8CC), RoundedCornerShape(8.dp)),
			verticalAlignment = Alignment.CenterVertically
		) {
			// The placeholder is substituted before uppercase, so main "a123bc" shows "A123BC",
			// while "" shows the dot pattern in grey.
			val shown = main.ifEmpty { "· · · ·" }.uppercase()
			Text(
				text       = shown,
				modifier   = Modifier.padding(horizontal = 14.dp, vertical = 9.dp),
				color      = if (main.isEmpty()) Color(0xFFC6C1B3) else Color.Black,
				fontSize   = 22.sp,
				fontWeight = FontWeight.Bold,
				fontFamily = FontFamily.Monospace
			)
			// The divider has a fixed 40dp height and does not follow the height of the text
			// beside it.
			Box(
				modifier = Modifier
					.width(1.dp)
					.height(40.dp)
					.background(Color(0xFFDCD8CC))
			)
			Column(
				modifier = Modifier
					.background(Color(0xFFF3EFE3))
					.widthIn(min = 46.dp)
					.padding(horizontal = 10.dp, vertical = 8.dp),
				horizontalAlignment = Alignment.CenterHorizontally
			) {
				// Unlike main, the region is not uppercased; the grey colour is chosen from
				// whether the raw string is empty.
				Text(
					text       = region.ifEmpty { "··" },
					color      = if (region.isEmpty()) Color(0xFFC6C1B3) else Color.Black,
					fontSize   = 16.sp,
					fontWeight = FontWeight.Bold,
					fontFamily = FontFamily.Monospace
				)
				Spacer(Modifier.height(2.dp))
				Row(verticalAlignment = Alignment.CenterVertically) {
					// Flag stripes: white, blue, red
					Column(horizontalAlignment = Alignment.Start) {
						Box(Modifier.width(8.dp).height(2.dp).background(Color.White))
						Box(Modifier.width(8.dp).height(2.dp).background(Color(0xFF0036A6)))
						Box(Modifier.width(8.dp).height(2.dp).background(Color(0xFFD52B1E)))
					}
					Spacer(Modifier.width(3.dp))
					Text(
						text       = "RUS",
						color      = Color(0xFF5A5540),
						fontSize   = 8.sp,
						fontWeight = FontWeight.SemiBold,
						fontFamily = FontFamily.Monospace
					)
				}
			}
		}
	} else {
		Row(
			modifier = modifier
				.clip(RoundedCornerShape(8.dp))
				.border(1.5.dp, OTK.lineStrong, RoundedCornerShape(8.dp)),
			verticalAlignment = Alignment.CenterVertically
		) {
			// This Box has no shape of its own, so its dark background gets rounded left corners
			// only from the clip on the outer Row.
			Box(Modifier.background(OTK.ink)) {
				Text(
					text       = "НЕСТАНД.",
					modifier   = Modifier.padding(horizontal = 10.dp, vertical = 10.dp),
					color      = Color.White,
					fontSize   = 11.sp,
					fontWeight = FontWeight.SemiBold,
					fontFamily = FontFamily.Monospace
				)
			}
			Box(
				modifier = Modifier
					.width(1.dp)
					.height(40.dp)
					.background(OTK.lineStrong)
			)
			Box(Modifier.background(Color.White)) {
				// Uppercase also applies to the placeholder here, so an empty main renders as
				// НОМЕР; the 120dp minimum keeps the field wide when the text is short.
				val shown = main.ifEmpty { "Номер" }.uppercase()
				Text(
					text       = shown,
					modifier   = Modifier
						.widthIn(min = 120.dp)
						.padding(horizontal = 14.dp, vertical = 9.dp),
					color      = if (main.isEmpty()) Color(0xFFC6C1B3) else Color.Black,
					fontSize   = 22.sp,
					fontWeight = FontWeight.Bold,
					fontFamily = FontFamily.Monospace
				)
			}
		}
	}
}
