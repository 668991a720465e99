/*
 * Fills the 35 text views of a stats layout from twelve bindable values: four GameProfile values
 * (summary, details, primary item, secondary item), three Float factors, two Integer counts and
 * three strings. Each setter stores its value, ORs one bit into mDirtyFlags under the object lock
 * and requests a rebind. executeBindings later takes and clears those bits and rebuilds only the
 * view groups whose inputs changed. For the details, secondary and primary items it shows the raw
 * stats and also each stat multiplied by that item's factor and by the summary's matching stat.
 * Bit 0x1000 marks everything stale and is set by the constructor and invalidateAll.
 */
package org.zalvario.games.longnards.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.game.GameProfile;

/**
 * Extends StatsDetailBindingBase, which holds the value fields (price, label, summary and the
 * rest) that the setters here assign and executeBindings reads.
 */
public class StatsDetailBinding extends StatsDetailBindingBase {

    /**
     * Each view field is assigned once in the constructor from a fixed slot of the mapped bindings
     * array, and those slot numbers do not follow the order of the fields below.
     */
    @NonNull
    private final TextView countText;
    @NonNull
    private final TextView detailsDescText;
    @NonNull
    private final TextView detailsNameText;
    @NonNull
    private final TextView detailsPriceText;
    @NonNull
    private final TextView detailsQtyText;
    @NonNull
    private final TextView detailsRateText;
    @NonNull
    private final TextView detailsTotalText;
    @NonNull
    private final TextView descriptionText;
    @NonNull
    private final TextView extraPriceText;
    @NonNull
    private final TextView extraQtyText;
    @NonNull
    private final TextView extraRateText;
    @NonNull
    private final TextView extraTotalText;
    @NonNull
    private final TextView footerText;
    @NonNull
    private final TextView headerNameText;
    @NonNull
    private final TextView headerPriceText;
    @NonNull
    private final TextView headerQtyText;
    @NonNull
    private final TextView headerRateText;
    @NonNull
    private final TextView headerTotalText;
    @NonNull
    private final TextView itemDescText;
    @NonNull
    private final TextView itemNameText;
    @NonNull
    private final TextView itemPriceText;
    @NonNull
    private final TextView itemQtyText;
    @NonNull
    private final TextView itemRateText;
    @NonNull
    private final TextView itemTotalText;
    @NonNull
    private final TextView primaryNameText;
    @NonNull
    private final TextView primaryTotalText;
    @NonNull
    private final TextView primaryUnitText;
    @NonNull
    private final TextView primaryWeightText;
    @NonNull
    private final TextView secondaryDescText;
    @NonNull
    private final TextView secondaryNameText;
    @NonNull
    private final TextView secondaryPriceText;
    @NonNull
    private final TextView secondaryQtyText;
    @NonNull
    private final TextView secondaryRateText;
    @NonNull
    private final TextView secondaryTotalText;
    @NonNull
    private final TextView titleText;
    /**
     * One bit per value: summary 0x1, quantity 0x2, details 0x4, rate 0x8, price 0x10, label 0x20,
     * secondaryItem 0x40, weight 0x80, description 0x100, primaryItem 0x200, subtitle 0x400, count
     * 0x800, and 0x1000 for all. It is read and written only inside synchronized(this), and the -1
     * start value is replaced before the constructor returns.
     */
    private long mDirtyFlags = -1L;

    public StatsDetailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The trailing 0 is the count of observable fields the base class should watch, so none
        // are registered and onFieldChange has nothing to handle.
        super(bindingComponent, root, 0);
        // Slot 0 of the 36 mapped slots is the root LinearLayout and slots 1 to 35 are each cast
        // to TextView and given a null tag, so every one of those slots must hold a TextView for
        // this constructor to finish.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 36, (ViewDataBinding.IncludedLayouts) null, null);
        ((LinearLayout) bindings[0]).setTag((Object) null);
        this.countText = ((TextView) bindings[1]);
        this.countText.setTag((Object) null);
        this.detailsDescText = ((TextView) bindings[26]);
        this.detailsDescText.setTag((Object) null);
        this.detailsNameText = ((TextView) bindings[28]);
        this.detailsNameText.setTag((Object) null);
        this.detailsPriceText = ((TextView) bindings[30]);
        this.detailsPriceText.setTag((Object) null);
        this.detailsQtyText = ((TextView) bindings[27]);
        this.detailsQtyText.setTag((Object) null);
        this.detailsRateText = ((TextView) bindings[25]);
        this.detailsRateText.setTag((Object) null);
        this.detailsTotalText = ((TextView) bindings[29]);
        this.detailsTotalText.setTag((Object) null);
        this.descriptionText = ((TextView) bindings[13]);
        this.descriptionText.setTag((Object) null);
        this.extraPriceText = ((TextView) bindings[34]);
        this.extraPriceText.setTag((Object) null);
        this.extraQtyText = ((TextView) bindings[33]);
        this.extraQtyText.setTag((Object) null);
        this.extraRateText = ((TextView) bindings[32]);
        this.extraRateText.setTag((Object) null);
        this.extraTotalText = ((TextView) bindings[31]);
        this.extraTotalText.setTag((Object) null);
        this.footerText = ((TextView) bindings[35]);
        this.footerText.setTag((Object) null);
        this.headerNameText = ((TextView) bindings[24]);
        this.headerNameText.setTag((Object) null);
        this.headerPriceText = ((TextView) bindings[23]);
        this.headerPriceText.setTag((Object) null);
        this.headerQtyText = ((TextView) bindings[21]);
        this.headerQtyText.setTag((Object) null);
        this.headerRateText = ((TextView) bindings[22]);
        this.headerRateText.setTag((Object) null);
        this.headerTotalText = ((TextView) bindings[20]);
        this.headerTotalText.setTag((Object) null);
        this.itemDescText = ((TextView) bindings[7]);
        this.itemDescText.setTag((Object) null);
        this.itemNameText = ((TextView) bindings[3]);
        this.itemNameText.setTag((Object) null);
        this.itemPriceText = ((TextView) bindings[8]);
        this.itemPriceText.setTag((Object) null);
        this.itemQtyText = ((TextView) bindings[4]);
        this.itemQtyText.setTag((Object) null);
        this.itemRateText = ((TextView) bindings[5]);
        this.itemRateText.setTag((Object) null);
        this.itemTotalText = ((TextView) bindings[6]);
        this.itemTotalText.setTag((Object) null);
        this.primaryNameText = ((TextView) bindings[9]);
        this.primaryNameText.setTag((Object) null);
        this.primaryTotalText = ((TextView) bindings[10]);
        this.primaryTotalText.setTag((Object) null);
        this.primaryUnitText = ((TextView) bindings[11]);
        this.primaryUnitText.setTag((Object) null);
        this.primaryWeightText = ((TextView) bindings[12]);
        this.primaryWeightText.setTag((Object) null);
        this.secondaryDescText = ((TextView) bindings[15]);
        this.secondaryDescText.setTag((Object) null);
        this.secondaryNameText = ((TextView) bindings[17]);
        this.secondaryNameText.setTag((Object) null);
        this.secondaryPriceText = ((TextView) bindings[19]);
        this.secondaryPriceText.setTag((Object) null);
        this.secondaryQtyText = ((TextView) bindings[16]);
        this.secondaryQtyText.setTag((Object) null);
        this.secondaryRateText = ((TextView) bindings[14]);
        this.secondaryRateText.setTag((Object) null);
        this.secondaryTotalText = ((TextView) bindings[18]);
        this.secondaryTotalText.setTag((Object) null);
        this.titleText = ((TextView) bindings[2]);
        this.titleText.setTag((Object) null);
        // Records this binding on the root view so the binding can be looked up again from that
        // view.
        this.setRootTag(root);
        synchronized(this) {
            // Only the all bit is set, which is enough for the first pass to fill every view group
            // because every mask tested in executeBindings contains 0x1000.
            mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so field-change callbacks never trigger a rebind; only the
        // setters below mark values dirty.
        return false;
    }

    /**
     * Each setter follows the same order: store the value, OR its bit under the lock, notify with
     * the id that setVariable also uses, then request a rebind. Several setter calls before the
     * next pass merge into one set of bits. Price is the factor for the primary totals, so bit
     * 0x10 rebuilds only those totals and leaves the raw primary stat texts untouched.
     */
    @Override
    public void setPrice(@Nullable Float Price) {
        this.price = Price;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    /**
     * The label has no derived values; bit 0x20 only rewrites headerNameText.
     */
    @Override
    public void setLabel(@Nullable String Label) {
        this.label = Label;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    /**
     * Rate is the factor for the secondary totals; bit 0x8 recomputes those four totals but not
     * the raw secondary stat texts.
     */
    @Override
    public void setRate(@Nullable Float Rate) {
        this.rate = Rate;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    /**
     * The subtitle is shown unchanged in footerText; bit 0x400 touches only that view.
     */
    @Override
    public void setSubtitle(@Nullable String Subtitle) {
        this.subtitle = Subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    /**
     * The summary supplies the second multiplier for all three totals groups, so bit 0x1 is in
     * each of their masks. No raw stat text depends on it.
     */
    @Override
    public void setSummary(@Nullable GameProfile Summary) {
        this.summary = Summary;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    /**
     * Bit 0x4 rebuilds both the raw details stats and the details totals. A null details profile
     * shows "0" for each raw stat and "0.0" for each total.
     */
    @Override
    public void setDetails(@Nullable GameProfile Details) {
        this.details = Details;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    /**
     * Bit 0x200 rebuilds the raw primary stats and the primary totals. A null profile reads as
     * all-zero stats.
     */
    @Override
    public void setPrimaryItem(@Nullable GameProfile PrimaryItem) {
        this.primaryItem = PrimaryItem;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    /**
     * Weight is the factor for the details totals only; a null weight unboxes to 0, so all four
     * details totals become "0.0".
     */
    @Override
    public void setWeight(@Nullable Float Weight) {
        this.weight = Weight;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    /**
     * Bit 0x800 reformats titleText with the offline_achieve_score pattern; the Integer is passed
     * boxed, so null reaches the formatter as is.
     */
    @Override
    public void setCount(@Nullable Integer Count) {
        this.count = Count;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    /**
     * Bit 0x2 reformats countText with the offline_total_score pattern using this quantity.
     */
    @Override
    public void setQuantity(@Nullable Integer Quantity) {
        this.quantity = Quantity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    /**
     * The description is copied to descriptionText as given; bit 0x100 affects nothing else.
     */
    @Override
    public void setDescription(@Nullable String Description) {
        this.description = Description;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    /**
     * Bit 0x40 rebuilds the raw secondary stats and the secondary totals, with a null profile read
     * as all zeros.
     */
    @Override
    public void setSecondaryItem(@Nullable GameProfile SecondaryItem) {
        this.secondaryItem = SecondaryItem;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    /**
     * Copies and clears the dirty bits under the lock before doing any work, so a setter that runs
     * during this pass sets its bit for the next pass instead of being lost. Every value is then
     * read once into a local, so all groups in this pass use the same snapshot.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        GameProfile localSummary = this.summary;
        java.lang.Integer localQuantity = this.quantity;
        GameProfile localDetails = this.details;
        java.lang.Float localRate = this.rate;
        java.lang.Float localPrice = this.price;
        java.lang.String localLabel = this.label;
        GameProfile localSecondaryItem = this.secondaryItem;
        java.lang.Float localWeight = this.weight;
        java.lang.String localDescription = this.description;
        GameProfile localPrimaryItem = this.primaryItem;
        java.lang.String localSubtitle = this.subtitle;
        java.lang.Integer localCount = this.count;
        int summaryAttack;
        int summaryDefense;
        int summarySpeed;
        int summaryHealth;
        // Mask 0x12dd is the union of every input of the three totals groups, so the summary stats
        // are loaded whenever any total will be recomputed. With a null summary all four
        // multipliers stay 0 and every total comes out as "0.0".
        if ((dirtyFlags & 0x12ddL) != 0 && localSummary != null) {
            summaryHealth = localSummary.health;
            summarySpeed = localSummary.speed;
            summaryAttack = localSummary.attack;
            summaryDefense = localSummary.defense;
        } else {
            summaryDefense = 0;
            summaryAttack = 0;
            summarySpeed = 0;
            summaryHealth = 0;
        }
        // Mask 0x1002 means quantity changed or everything is stale. The formatted text is written
        // to countText further down under the same test.
        long quantityFlags = dirtyFlags & 0x1002L;
        String countLabel = null;
        String quantityLabel;
        if (quantityFlags != 0) {
            quantityLabel = String.format(countText.getResources().getString(org.zalvario.games.longnards.R.string.offline_total_score), localQuantity);
        } else {
            quantityLabel = null;
        }

        // Each stat of an item is scaled by a factor and by the matching stat of the summary.
        long detailsTotalsFlags = 0x1085L & dirtyFlags;
        String detailsHealthText;
        String detailsDefenseText;
        String detailsTierText;
        String detailsAttackText;
        String detailsSpeedText;
        String detailsDefenseTotal;
        String detailsLevelText;
        String detailsAttackTotal;
        String detailsHealthTotal;
        String detailsSpeedTotal;
        // Mask 0x1085 covers details, weight, summary and the all bit, so a change to any of them
        // recomputes the four details totals. The raw details texts depend on details alone, hence
        // the narrower 0x1004 test inside.
        if (detailsTotalsFlags != 0) {
            long detailsFlags = dirtyFlags & 0x1004L;
            if (detailsFlags != 0) {
                int detailsTier;
                int detailsLevel;
                if (localDetails != null) {
                    detailsTier = localDetails.tier;
                    detailsLevel = localDetails.level;
                } else {
                    detailsLevel = 0;
                    detailsTier = 0;
                }
                detailsTierText = String.valueOf(detailsTier);
                detailsLevelText = String.valueOf(detailsLevel);
            } else {
                detailsLevelText = null;
                detailsTierText = null;
            }
            int detailsAttack;
            int detailsHealth;
            int detailsSpeed;
            int detailsDefense;
            if (localDetails != null) {
                detailsHealth = localDetails.health;
                detailsDefense = localDetails.defense;
                detailsAttack = localDetails.attack;
                detailsSpeed = localDetails.speed;
            } else {
                detailsHealth = 0;
                detailsDefense = 0;
                detailsAttack = 0;
                detailsSpeed = 0;
            }
            // safeUnbox turns a null weight into 0f, so a missing weight zeroes the totals instead
            // of throwing on unboxing.
            float weightValue = ViewDataBinding.safeUnbox(localWeight);
            if (detailsFlags != 0) {
                detailsHealthText = String.valueOf(detailsHealth);
                detailsDefenseText = String.valueOf(detailsDefense);
                detailsAttackText = String.valueOf(detailsAttack);
                detailsSpeedText = String.valueOf(detailsSpeed);
            } else {
                detailsHealthText = null;
                detailsDefenseText = null;
                detailsAttackText = null;
                detailsSpeedText = null;
            }
            // For example, details defense 5, weight 1.5 and summary defense 4 give 5 * 1.5f =
            // 7.5f, then 7.5f * 4 = 30.0f, which String.valueOf shows as "30.0".
            float defenseTotal = detailsDefense * weightValue * summaryDefense;
            float attackTotal = detailsAttack * weightValue * summaryAttack;
            float speedTotal = detailsSpeed * weightValue * summarySpeed;
            detailsHealthTotal = String.valueOf(detailsHealth * weightValue * summaryHealth);
            detailsDefenseTotal = String.valueOf(defenseTotal);
            detailsAttackTotal = String.valueOf(attackTotal);
            detailsSpeedTotal = String.valueOf(speedTotal);
        } else {
            detailsHealthTotal = null;
            detailsLevelText = null;
            detailsDefenseTotal = null;
            detailsAttackTotal = null;
            detailsSpeedTotal = null;
            detailsHealthText = null;
            detailsDefenseText = null;
            detailsTierText = null;
            detailsAttackText = null;
            detailsSpeedText = null;
        }

        // Mask 0x1049 covers secondaryItem, rate, summary and the all bit. Here rate is the factor
        // that weight is for the details group.
        long secondaryTotalsFlags = dirtyFlags & 0x1049L;
        String secondaryLevelText;
        String secondaryDefenseTotal;
        String secondarySpeedTotal;
        String secondaryHealthTotal;
        String secondaryAttackTotal;
        String secondaryTierText;
        String secondaryHealthText;
        String secondarySpeedText;
        String secondaryDefenseText;
        String secondaryAttackText;
        if (secondaryTotalsFlags != 0) {
            float rateValue = ViewDataBinding.safeUnbox(localRate);
            int secondaryAttack;
            int secondarySpeed;
            int secondaryHealth;
            int secondaryDefense;
            if (localSecondaryItem != null) {
                secondarySpeed = localSecondaryItem.speed;
                secondaryHealth = localSecondaryItem.health;
                secondaryDefense = localSecondaryItem.defense;
                secondaryAttack = localSecondaryItem.attack;
            } else {
                secondarySpeed = 0;
                secondaryHealth = 0;
                secondaryDefense = 0;
                secondaryAttack = 0;
            }
            // The raw secondary texts need only secondaryItem or the all bit (0x1040). After a
            // change to rate or summary alone they stay null, and they are not written then
            // because their view update checks the same mask.
            long secondaryFlags = dirtyFlags & 0x1040L;
            if (secondaryFlags != 0) {
                secondarySpeedText = String.valueOf(secondarySpeed);
                secondaryHealthText = String.valueOf(secondaryHealth);
                secondaryDefenseText = String.valueOf(secondaryDefense);
                secondaryAttackText = String.valueOf(secondaryAttack);
            } else {
                secondarySpeedText = null;
                secondaryHealthText = null;
                secondaryDefenseText = null;
                secondaryAttackText = null;
            }
            // For example, secondary health 8, rate 0.5 and summary health 3 give 8 * 0.5f * 3 =
            // 12.0f, shown as "12.0".
            float healthTotal = secondaryHealth * rateValue * summaryHealth;
            float defenseTotal = secondaryDefense * rateValue * summaryDefense;
            float attackTotal = secondaryAttack * rateValue * summaryAttack;
            secondarySpeedTotal = String.valueOf(secondarySpeed * rateValue * summarySpeed);
            secondaryHealthTotal = String.valueOf(healthTotal);
            secondaryDefenseTotal = String.valueOf(defenseTotal);
            secondaryAttackTotal = String.valueOf(attackTotal);
            if (secondaryFlags != 0) {
                int secondaryTier;
                int secondaryLevel;
                if (localSecondaryItem != null) {
                    secondaryTier = localSecondaryItem.tier;
                    secondaryLevel = localSecondaryItem.level;
                } else {
                    secondaryLevel = 0;
                    secondaryTier = 0;
                }
                secondaryTierText = String.valueOf(secondaryTier);
                secondaryLevelText = String.valueOf(secondaryLevel);
            } else {
                secondaryLevelText = null;
                secondaryTierText = null;
            }
        } else {
            secondaryDefenseText = null;
            secondaryHealthText = null;
            secondarySpeedText = null;
            secondaryLevelText = null;
            secondaryAttackText = null;
            secondaryTierText = null;
            secondaryHealthTotal = null;
            secondarySpeedTotal = null;
            secondaryDefenseTotal = null;
            secondaryAttackTotal = null;
        }

        // Mask 0x1211 covers primaryItem, price, summary and the all bit, with price as the factor
        // for this group.
        long primaryTotalsFlags = dirtyFlags & 0x1211L;
        String primaryDefenseTotal;
        String primaryAttackTotal;
        String primaryLevelText;
        String primaryTierText;
        String primaryDefenseText;
        String primaryAttackText;
        String primaryHealthText;
        String primarySpeedText;
        String primaryHealthTotal;
        String primarySpeedTotal;
        if (primaryTotalsFlags != 0) {
            float priceValue = ViewDataBinding.safeUnbox(localPrice);
            int primarySpeed;
            int primaryDefense;
            int primaryAttack;
            int primaryHealth;
            if (localPrimaryItem != null) {
                primaryDefense = localPrimaryItem.defense;
                primaryAttack = localPrimaryItem.attack;
                primaryHealth = localPrimaryItem.health;
                primarySpeed = localPrimaryItem.speed;
            } else {
                primaryDefense = 0;
                primaryAttack = 0;
                primaryHealth = 0;
                primarySpeed = 0;
            }
            // Raw primary stats, level and tier are rebuilt only when primaryItem or the all bit
            // is dirty; a change to price or summary alone leaves them null and unwritten.
            long primaryFlags = dirtyFlags & 0x1200L;
            if (primaryFlags != 0) {
                primaryDefenseText = String.valueOf(primaryDefense);
                primaryAttackText = String.valueOf(primaryAttack);
                primaryHealthText = String.valueOf(primaryHealth);
                primarySpeedText = String.valueOf(primarySpeed);
            } else {
                primaryDefenseText = null;
                primaryAttackText = null;
                primaryHealthText = null;
                primarySpeedText = null;
            }
            // For example, primary attack 3, price 2.5 and summary attack 2 give 3 * 2.5f * 2 =
            // 15.0f, shown as "15.0".
            float attackTotal = primaryAttack * priceValue * summaryAttack;
            float healthTotal = primaryHealth * priceValue * summaryHealth;
            float speedTotal = primarySpeed * priceValue * summarySpeed;
            primaryDefenseTotal = String.valueOf(primaryDefense * priceValue * summaryDefense);
            primaryAttackTotal = String.valueOf(attackTotal);
            primaryHealthTotal = String.valueOf(healthTotal);
            primarySpeedTotal = String.valueOf(speedTotal);
            if (primaryFlags != 0) {
                int primaryLevel;
                int primaryTier;
                if (localPrimaryItem != null) {
                    primaryLevel = localPrimaryItem.level;
                    primaryTier = localPrimaryItem.tier;
                } else {
                    primaryTier = 0;
                    primaryLevel = 0;
                }
                primaryLevelText = String.valueOf(primaryLevel);
                primaryTierText = String.valueOf(primaryTier);
            } else {
                primaryTierText = null;
                primaryLevelText = null;
            }
        } else {
            primaryDefenseTotal = null;
            primaryAttackTotal = null;
            primaryHealthTotal = null;
            primarySpeedTotal = null;
            primaryTierText = null;
            primaryLevelText = null;
            primaryDefenseText = null;
            primaryAttackText = null;
            primaryHealthText = null;
            primarySpeedText = null;
        }

        // Each of these masks pairs one plain value with the all bit, since these values feed a
        // single view with no arithmetic.
        long labelFlags = dirtyFlags & 0x1020L;
        long descriptionFlags = dirtyFlags & 0x1100L;
        long subtitleFlags = dirtyFlags & 0x1400L;
        long countFlags = dirtyFlags & 0x1800L;
        if (countFlags != 0) {
            // The pattern comes from titleText's Resources, and the result goes to titleText
            // below.
            countLabel = String.format(titleText.getResources().getString(org.zalvario.games.longnards.R.string.offline_achieve_score), localCount);
        }
        // Views are routed by value, not by view name: details totals fill the primary* views,
        // secondary totals the header* views, raw primary stats the details* views, raw details
        // stats the item* views and primary totals the extra* views. Each write is guarded by the
        // mask that produced its values, so null placeholders from an unchanged group never reach
        // a view.
        if (quantityFlags != 0) {
            TextViewBindingAdapter.setText(countText, quantityLabel);
        }
        if (detailsTotalsFlags != 0) {
            TextViewBindingAdapter.setText(primaryTotalText, detailsDefenseTotal);
            TextViewBindingAdapter.setText(primaryUnitText, detailsSpeedTotal);
            TextViewBindingAdapter.setText(primaryWeightText, detailsHealthTotal);
            TextViewBindingAdapter.setText(primaryNameText, detailsAttackTotal);
        }
        if (descriptionFlags != 0) {
            TextViewBindingAdapter.setText(descriptionText, localDescription);
        }
        // Fills the secondary* views with the raw secondary level, stats and tier, using the same
        // 0x1040 test that computed them.
        if ((dirtyFlags & 0x1040L) != 0) {
            TextViewBindingAdapter.setText(secondaryRateText, secondaryLevelText);
            TextViewBindingAdapter.setText(secondaryDescText, secondaryAttackText);
            TextViewBindingAdapter.setText(secondaryQtyText, secondaryDefenseText);
            TextViewBindingAdapter.setText(secondaryNameText, secondarySpeedText);
            TextViewBindingAdapter.setText(secondaryTotalText, secondaryHealthText);
            TextViewBindingAdapter.setText(secondaryPriceText, secondaryTierText);
        }
        if (countFlags != 0) {
            TextViewBindingAdapter.setText(titleText, countLabel);
        }
        // The four secondary totals fill the header* views whenever secondaryItem, rate, summary
        // or the all bit is dirty.
        if (secondaryTotalsFlags != 0) {
            TextViewBindingAdapter.setText(headerTotalText, secondaryAttackTotal);
            TextViewBindingAdapter.setText(headerQtyText, secondaryDefenseTotal);
            TextViewBindingAdapter.setText(headerRateText, secondarySpeedTotal);
            TextViewBindingAdapter.setText(headerPriceText, secondaryHealthTotal);
        }
        if (labelFlags != 0) {
            TextViewBindingAdapter.setText(headerNameText, localLabel);
        }
        // The raw primary level, stats and tier go to the details* views under the 0x1200 mask
        // that built them.
        if ((dirtyFlags & 0x1200L) != 0) {
            TextViewBindingAdapter.setText(detailsRateText, primaryLevelText);
            TextViewBindingAdapter.setText(detailsDescText, primaryAttackText);
            TextViewBindingAdapter.setText(detailsQtyText, primaryDefenseText);
            TextViewBindingAdapter.setText(detailsNameText, primarySpeedText);
            TextViewBindingAdapter.setText(detailsTotalText, primaryHealthText);
            TextViewBindingAdapter.setText(detailsPriceText, primaryTierText);
        }
        // The raw details level, stats and tier go to the item* views under the 0x1004 mask.
        if ((dirtyFlags & 0x1004L) != 0) {
            TextViewBindingAdapter.setText(itemNameText, detailsLevelText);
            TextViewBindingAdapter.setText(itemQtyText, detailsAttackText);
            TextViewBindingAdapter.setText(itemRateText, detailsDefenseText);
            TextViewBindingAdapter.setText(itemTotalText, detailsSpeedText);
            TextViewBindingAdapter.setText(itemDescText, detailsHealthText);
            TextViewBindingAdapter.setText(itemPriceText, detailsTierText);
        }
        // The primary totals fill the extra* views: attack to the total view, defense to the rate
        // view, speed to the qty view and health to the price view.
        if (primaryTotalsFlags != 0) {
            TextViewBindingAdapter.setText(extraTotalText, primaryAttackTotal);
            TextViewBindingAdapter.setText(extraRateText, primaryDefenseTotal);
            TextViewBindingAdapter.setText(extraQtyText, primarySpeedTotal);
            TextViewBindingAdapter.setText(extraPriceText, primaryHealthTotal);
        }
        if (subtitleFlags != 0) {
            TextViewBindingAdapter.setText(footerText, localSubtitle);
        }
    }


    /**
     * Maps a numeric variable id to its typed setter; the ids match those each setter passes to
     * notifyPropertyChanged. A value of the wrong type throws ClassCastException at the cast,
     * while null passes through to the setter. An unknown id returns false and changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (5 == variableId) {
            setSummary((GameProfile) variable);
        }

        else if (12 == variableId) {
            setQuantity((java.lang.Integer) variable);
        }

        else if (6 == variableId) {
            setDetails((GameProfile) variable);
        }

        else if (10 == variableId) {
            setRate((java.lang.Float) variable);
        }
        else if (3 == variableId) {
            setPrice((java.lang.Float) variable);
        }
        else if (11 == variableId) {
            setLabel((java.lang.String) variable);
        }
        else if (9 == variableId) {
            setSecondaryItem((GameProfile) variable);
        }
        else if (7 == variableId) {
            setWeight((java.lang.Float) variable);
        }
        else if (8 == variableId) {
            setDescription((java.lang.String) variable);
        }

        else if (2 == variableId) {
            setPrimaryItem((GameProfile) variable);
        }
        else if (4 == variableId) {
            setSubtitle((java.lang.String) variable);
        }
        else if (1 == variableId) {
            setCount((java.lang.Integer) variable);
        }

        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * True from any setter call or invalidateAll until executeBindings clears the bits.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Assigns 0x1000 instead of ORing it, which drops any single pending bits. Nothing is lost,
     * because each mask tested in executeBindings includes 0x1000, so every group is rebuilt
     * anyway.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }
}
