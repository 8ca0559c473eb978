/*
 * Draws a calculator keypad as a bordered 200dp-high row split 3:1 between a grid of number keys
 * and a column of special keys. Number keys call handleKeyInput with their number and text, and
 * special keys call dispatchKeyAction with their number. Both get the same output model and
 * controller, so every key works on shared state. Each key has its own interaction source, and its
 * pressed state swaps the key's background and text colours.
 */
package app.calculator.keyboard

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.calculator.CalculatorKeys
import app.ext.clickableWithInteraction
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel

/**
 * Default arguments are evaluated on each call that omits them, recompositions included, so a
 * fresh controller and key list are built then unless the caller passes its own.
 */
@Composable
fun CommonCalculatorView(calculatorOutputModel: CalculatorOutputModel, calculatorHelper: CalculatorInputController = CalculatorInputController(), calculatorSpecialList: ArrayList<CalculatorSpecialModel> = CalculatorKeys.getDoneKeys()) {
	Column(modifier = Modifier
			.fillMaxWidth()
			.background(Color.White),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start) {

		// Weights 3f and 1f give the number grid three quarters of the width; for example, 400dp
		// splits into 300dp and 100dp.
		Row(modifier = Modifier
				.border(1.dp, AppColors2.borderColor(), AppShapes.borderShape())
				.fillMaxWidth()
				.height(200.dp),
			horizontalArrangement = Arrangement.Start,
			verticalAlignment = Alignment.Top) {

			//number list
			Box(modifier = Modifier.weight(3f),
				contentAlignment = Alignment.TopStart) {

				CalculatorNumberView(calculatorOutputModel, calculatorHelper)

			}

			//special keys
			Box(modifier = Modifier.weight(1f),
				contentAlignment = Alignment.TopStart) {

				CalculatorSpecialView(calculatorOutputModel, calculatorHelper, calculatorSpecialList)

			}

		}

	}

}

@Composable
fun CalculatorNumberView(calculatorOutputModel: CalculatorOutputModel, calculatorHelper: CalculatorInputController) {
	Column(modifier = Modifier.fillMaxSize(),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start) {

		// Each row has weight 1, so the rows share the 200dp height equally; N rows get 200/N dp
		// each.
		CalculatorKeys.getNumberRows().forEachIndexed { index, calculatorNumberModels ->

			Row(modifier = Modifier
					.weight(1f)
					.drawBehind {

						// Only rows 1 to 3 get a top separator. Row 0 sits against the outer
						// border, and any row past index 3 gets no line.
						if (index == 1 || index == 2 || index == 3) {
							drawLine(AppColors2.borderColor(), Offset.Zero, Offset(size.width, 0f), 2f)
						}

					},
				horizontalArrangement = Arrangement.Start,
				verticalAlignment = Alignment.Top) {

				calculatorNumberModels.forEach {

					// The remembered source is tied to the key's position in the loop, so
					// reordering the keys moves the pressed state with the slot, not the key.
					val interactionSource = remember { MutableInteractionSource() }
					val isPressed by interactionSource.collectIsPressedAsState()

					val backgroundColor = if (isPressed) AppColors2.pressedColor() else Color.White
					// The left corners are rounded only for keys whose text is exactly "1" (top)
					// or "0" (bottom), so renaming those labels removes the rounding.
					val topStartCornerRadius = if (it.text == "1") 8.dp else 0.dp
					val bottomStartCornerRadius = if (it.text == "0") 8.dp else 0.dp

					// A key's weight sets its share of the row width, and every key, the last
					// included, draws its own right-edge line.
					Box(modifier = Modifier
							.fillMaxHeight()
							.weight(it.weight)
							.background(backgroundColor, RoundedCornerShape(topStartCornerRadius, 0.dp, 0.dp, bottomStartCornerRadius))
							.clickableWithInteraction(interactionSource) { calculatorHelper.handleKeyInput(calculatorOutputModel, it.keyboardNumber, it.text) }
							.drawBehind {

								// right border of the key
								drawLine(AppColors2.borderColor(), Offset(size.width, 0f), Offset(size.width, size.height), 2f)

							},
						contentAlignment = Alignment.Center) {

						// Pressed keys draw white text on the pressed background colour.
						Text(text = it.text,
							color = if (isPressed) Color.White else AppColors2.textColor(),
							style = AppTypography.textStyle())

					}

				}

			}

		}

	}

}

/**
 * The colours, icon and label all come from each model, and the column owns no state.
 */
@Composable
fun CalculatorSpecialView(calculatorOutputModel: CalculatorOutputModel,
	calculatorHelper: CalculatorInputController,
	calculatorSpecialList: List<CalculatorSpecialModel>) {
	//最右側のオブジェクト
	Column(modifier = Modifier.fillMaxSize(),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start) {

		// Each key's weight sets its share of the 200dp height; for example, weights 1 and 3 give
		// 50dp and 150dp.
		calculatorSpecialList.forEachIndexed { index, calculatorSpecial ->

			val interactionSource = remember { MutableInteractionSource() }
			val isPressed by interactionSource.collectIsPressedAsState()

			val backgroundColor = if (isPressed) calculatorSpecial.clickBackgroundColor else calculatorSpecial.backgroundColor
			// With a single key, index 0 is also lastIndex, so that key gets both right corners
			// rounded.
			val topEndCornerRadius = if (index == 0) 8.dp else 0.dp
			val bottomEndCornerRadius = if (index == calculatorSpecialList.lastIndex) 8.dp else 0.dp

			// Unlike number keys, special keys pass only keyboardNumber to the controller.
			Box(modifier = Modifier
					.fillMaxWidth()
					.weight(calculatorSpecial.weight)
					.background(backgroundColor, RoundedCornerShape(0.dp, topEndCornerRadius, bottomEndCornerRadius, 0.dp))
					.clickableWithInteraction(interactionSource) { calculatorHelper.dispatchKeyAction(calculatorOutputModel, calculatorSpecial.keyboardNumber) }
					.drawBehind {

						// A top separator is drawn above every key except the first.
						if (index > 0) {
							drawLine(AppColors2.borderColor(), Offset.Zero, Offset(size.width, 0f), 2f)
						}

					},
				contentAlignment = Alignment.Center) {

				// A nonzero painterId shows an icon and textId is ignored; otherwise textId must
				// resolve to a string resource.
				if (calculatorSpecial.painterId != 0) {

					Image(painter = painterResource(id = calculatorSpecial.painterId), contentDescription = null)

				} else {

					Text(text = stringResource(id = calculatorSpecial.textId),
						modifier = Modifier
							.fillMaxWidth()
							.padding(horizontal = 8.dp),
						color = if (isPressed) calculatorSpecial.clickTextColor else calculatorSpecial.textColor,
						style = AppTypography.textStyle(),
						textAlign = TextAlign.Center)

				}

			}

		}

	}

}
