/*
 * Draws a modal that explains mixed payment, and it shows only while the shared BillViewModel
 * reports the tip visible. A dimmed full-screen backdrop holds a 520dp card with three parts: a
 * header with a title and a close icon, a body, and a footer button. The body pairs three
 * instruction texts with two illustrations that take no input. The first is a payable row with a
 * switch and an amount box, and the second is a grid of payment-method chips. Both the close icon
 * and the footer button call setMixPaymentTipVisible(false), so the card leaves composition when
 * isMixPaymentTipVisible next returns false.
 */
package checkout.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickWithEffect
import app.ext.clickableNoIndication
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.switchButton

@Composable
fun MixPaymentTipDialogView() {
    // viewModel() looks up the BillViewModel in the current ViewModelStoreOwner, creating it on
    // first use. Other composables under the same owner that ask for this type without a key get
    // the same instance, so they share the visibility flag this dialog reads and clears.
    val viewModel: BillViewModel = viewModel()
    // When this returns false, nothing below is composed, the backdrop included, so the screen
    // behind receives input as usual.
    if (viewModel.isMixPaymentTipVisible()) {
        // The backdrop swallows clicks so nothing behind the dialog reacts
        Box(contentAlignment = Alignment.Center, modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.maskColor())
            .clickableNoIndication {
            }) {
            // The card is a fixed 520dp wide and its height follows its content. The clip comes
            // before the background so the fill takes the dialog shape rather than a plain
            // rectangle.
            Box(
                Modifier
                    .width(520.dp)
                    .wrapContentHeight()
                    .clip(AppShapes.dialogShape())
                    .background(AppColors.dialogBackground()),
                contentAlignment = Alignment.Center
            ) {
                // Stacks the header, the body and the footer from the top, with each centred
                // horizontally in the 520dp card.
                Column(Modifier.fillMaxWidth(), Arrangement.Top, Alignment.CenterHorizontally) {
                    // The header is 72dp tall with 20dp side padding, which leaves 480dp for its
                    // three children and the 16dp gaps between them.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .background(AppColors.panelBackground())
                            .height(72.dp)
                            .padding(horizontal = 20.dp),
                        Arrangement.spacedBy(16.dp),
                        Alignment.CenterVertically
                    ) {
                        // This 24dp spacer matches the 24dp close icon on the other side, so the
                        // weighted title gets a symmetric slot and stays centred on the card. The
                        // numbers run 480 - 24 - 24 - 16 - 16 = 400dp for the title.
                        Spacer(Modifier.width(24.dp))
                        Text(
                            text = stringResource(id = R.string.bill_how_to_mix_payment),
                            style = AppTypography.titleStyle().copy(Color.White),
                            textAlign = TextAlign.Center,
                            modifier = Modifier.weight(1f)
                        )
                        // With contentDescription set to null, accessibility services treat the
                        // close icon as decorative even though it can be tapped.
                        Image(
                            painter = painterResource(id = R.drawable.ic_bill_dialog_cancel),
                            contentDescription = null,
                            Modifier
                                .size(24.dp)
                                .clickableNoIndication {
                                    // Clears the shared flag, which is the only way out from the
                                    // header, since the backdrop's click handler is empty.
                                    viewModel.setMixPaymentTipVisible(false)
                                }
                        )
                    }
                    // The 40dp side padding leaves 520 - 80 = 440dp. That is exactly the fixed
                    // width of both illustration panels below, so they line up with the tip texts.
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 40.dp, vertical = 20.dp),
                        Arrangement.spacedBy(20.dp),
                        Alignment.Start
                    ) {
                        // The first tip section places its instruction text 12dp above a mock of
                        // the payable row.
                        Column(
                            Modifier.fillMaxWidth(), Arrangement.spacedBy(12.dp), Alignment.Start
                        ) {
                            Text(
                                text = stringResource(id = R.string.bill_how_to_mix_payment_tips_1),
                                style = AppTypography.bodyStyle().copy(Color.White)
                            )
                            // The background and the border share the same 8dp rounded shape and
                            // come before the padding. This keeps the 20dp by 15dp padding inside
                            // the border, and the content width becomes 440 - 40 = 400dp.
                            Column(
                                Modifier
                                    .width(440.dp)
                                    .background(AppColors.panelBackground(), RoundedCornerShape(8.dp))
                                    .border(
                                        1.dp, AppColors.borderColor(), RoundedCornerShape(8.dp)
                                    )
                                    .padding(horizontal = 20.dp, vertical = 15.dp),
                                Arrangement.spacedBy(10.dp),
                                Alignment.Start,
                            ) {
                                // The label row is a fixed 24dp tall. The weighted slot on its
                                // left pushes the mixed-payment label, the question icon and the
                                // switch against the right edge.
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .height(24.dp),
                                    Arrangement.Start,
                                    Alignment.Top
                                ) {
                                    // Takes all width the right-hand group doesn't need and
                                    // centres the payable label vertically within the 24dp height.
                                    Row(
                                        Modifier
                                            .weight(1f)
                                            .height(24.dp),
                                        Arrangement.Start,
                                        Alignment.CenterVertically
                                    ) {
                                        Text(
                                            text = stringResource(id = R.string.common_payable),
                                            color = Color.White,
                                            style = AppTypography.labelStyle()
                                        )
                                    }
                                    // Has no weight, so this group measures to its text plus the
                                    // 8dp spacer and the 16dp icon.
                                    Row(
                                        Modifier,
                                        Arrangement.Start,
                                        Alignment.CenterVertically
                                    ) {
                                        Text(
                                            text = stringResource(R.string.bill_mix_payment),
                                            color = Color.White,
                                            style = AppTypography.labelStyle()
                                        )
                                        Spacer(Modifier.width(8.dp))
                                        Image(
                                            painter = painterResource(R.drawable.ic_question_mark_tip),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .size(16.dp)
                                                .clickableNoIndication {
                                                    // Sets the flag to true, the state the dialog is
                                                    // already in while this icon is on screen, so a tap
                                                    // here leaves the dialog as it is.
                                                    viewModel.setMixPaymentTipVisible(true)
                                                })
                                    }
                                    Spacer(Modifier.width(8.dp))
                                    // Sample switch for the illustration only
                                    switchButton(
                                        switchValue = mutableStateOf(true),
                                        height = 18.dp,
                                        width = 32.dp,
                                        checkedColor = AppColors2.switchOnColor(),
                                        enabled = false,
                                        onCheckedChange = {},
                                    )
                                }
                                // The white amount box is 45dp tall with 8dp vertical padding,
                                // which leaves 29dp inside. The 28dp keyboard icon fits within
                                // that, and Alignment.Top pins the icon and the amount to the top
                                // of that space.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(45.dp)
                                        .background(Color.White, RoundedCornerShape(6.dp))
                                        .padding(horizontal = 15.dp, vertical = 8.dp),
                                    Arrangement.Start,
                                    Alignment.Top
                                ) {
                                    Image(
                                        painter = painterResource(R.drawable.ic_open_keyboard),
                                        contentDescription = null,
                                        modifier = Modifier.size(28.dp)
                                    )
                                    Spacer(Modifier.width(10.dp))
                                    // The weight gives this row all width left after the 28dp icon
                                    // and the 10dp spacer, so the amount is centred in that
                                    // remainder rather than in the whole box.
                                    Row(
                                        Modifier.weight(1f),
                                        Arrangement.Center,
                                        Alignment.CenterVertically
                                    ) {
                                        // The amount is a fixed literal, because the panel only
                                        // illustrates the layout and is not tied to any bill data.
                                        Text(
                                            text = "120.00",
                                            style = AppTypography.titleStyle(),
                                            color = Color.Black
                                        )
                                    }
                                }
                            }
                        }
                        // The second tip section places its instruction text 12dp above a mock of
                        // the payment-method picker.
                        Column(
                            Modifier.fillMaxWidth(), Arrangement.spacedBy(12.dp), Alignment.Start
                        ) {
                            Text(
                                text = stringResource(id = R.string.bill_how_to_mix_payment_tips_2),
                                style = AppTypography.bodyStyle().copy(Color.White)
                            )
                            Column(
                                modifier = Modifier
                                    .width(440.dp)
                                    .background(AppColors.panelBackground(), RoundedCornerShape(8.dp))
                                    .border(
                                        1.dp, AppColors.borderColor(), RoundedCornerShape(8.dp)
                                    )
                                    .padding(horizontal = 20.dp, vertical = 15.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                                horizontalAlignment = Alignment.Start
                            ) {
                                // Three chips of 123dp with two 15dp gaps take 369 + 30 = 399dp.
                                // That fits the panel's 400dp content width with 1dp to spare, so
                                // widening a chip or a gap would push the last chip past the edge.
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .height(46.dp),
                                    horizontalArrangement = Arrangement.spacedBy(15.dp),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // Only this chip uses selectedOptionColor, so Cash reads as
                                    // the chosen method in the illustration. None of the chips has
                                    // a click handler.
                                    Box(
                                        Modifier
                                            .width(123.dp)
                                            .height(46.dp)
                                            .clip(RoundedCornerShape(6.dp))
                                            .background(AppColors2.selectedOptionColor()),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // The chip labels are hardcoded strings, unlike the tip
                                        // texts, which come from string resources.
                                        Text(
                                            text = "Cash",
                                            style = AppTypography.optionStyle().copy(Color.White)
                                        )
                                    }
                                    Box(
                                        Modifier
                                            .width(123.dp)
                                            .height(46.dp)
                                            .clip(RoundedCornerShape(6.dp))
                                            .background(AppColors2.optionColor()),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Text(
                                            text = "Online",
                                            style = AppTypography.optionStyle().copy(Color.White)
                                        )
                                    }
                                    Box(
                                        Modifier
                                            .width(123.dp)
                                            .height(46.dp)
                                            .clip(RoundedCornerShape(6.dp))
                                            .background(AppColors2.optionColor()),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Text(
                                            text = "Credit/Debit Card",
                                            style = AppTypography.optionStyle().copy(Color.White)
                                        )
                                    }
                                }
                                // The fourth chip goes on its own row with the same size and
                                // spacing, so it sits under Cash at the left edge, and the panel's
                                // 10dp spacing separates the two rows.
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .height(46.dp),
                                    horizontalArrangement = Arrangement.spacedBy(15.dp),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    Box(
                                        Modifier
                                            .width(123.dp)
                                            .height(46.dp)
                                            .clip(RoundedCornerShape(6.dp))
                                            .background(AppColors2.optionColor()),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Text(
                                            text = "Other",
                                            style = AppTypography.optionStyle().copy(Color.White)
                                        )
                                    }
                                }
                            }
                        }
                        // The last tip sits directly in the body column, 20dp below the second
                        // section, and has no illustration.
                        Text(
                            text = stringResource(id = R.string.bill_how_to_mix_payment_tips_3),
                            style = AppTypography.bodyStyle().copy(Color.White)
                        )
                    }
                    // The footer is 120dp tall with 20dp top and 40dp bottom padding, which leaves
                    // 60dp for the button. The 40dp side padding gives it the same 440dp width as
                    // the body content.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(120.dp)
                            .background(AppColors.dialogBackground())
                            .padding(start = 40.dp, top = 20.dp, end = 40.dp, bottom = 40.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // fillMaxSize makes the button cover the whole padded area of 440 by 60dp.
                        // The clip comes before the background, so the fill follows the button
                        // shape.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .clip(AppShapes.buttonShape())
                                .background(AppColors.buttonBackground())
                                .clickWithEffect {
                                    // Does the same as the header's close icon. Either path hides
                                    // the dialog by clearing the shared flag in the view model.
                                    viewModel.setMixPaymentTipVisible(false)
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // The label style is copied with AppColors2.buttonTextColor, which
                            // overrides the color the base button style would otherwise use.
                            Text(
                                text = stringResource(id = R.string.bill_how_to_mix_payment_got_it),
                                style = AppTypography.buttonStyle().copy(AppColors2.buttonTextColor())
                            )
                        }
                    }
                }
            }
        }
    }
}
