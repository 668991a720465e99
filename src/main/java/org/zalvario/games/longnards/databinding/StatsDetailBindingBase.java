/*
 * Holds the twelve values one score-detail layout shows: four GameProfile, three Float, two
 * String... rather three String and two Integer fields, each @Nullable and null until set. The
 * fields are protected and the setters abstract, so the concrete binding decides how a stored
 * value reaches the views. The bracket comments tie each field to a layout variable whose name
 * differs from it. For example, setPrimaryItem fills the value the layout calls easyGames, and
 * setQuantity fills totalScore.
 */
package org.zalvario.games.longnards.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.game.GameProfile;

/**
 * The binding class that data binding generates for layout offlile_score_info: its variables
 * (in brackets their names in the layout) and their setters. StatsDetailBinding implements it.
 */
public abstract class StatsDetailBindingBase extends ViewDataBinding {
    /** [easyGames] */
    @Nullable
    protected GameProfile primaryItem;
    /** [mediumGames] */
    @Nullable
    protected GameProfile secondaryItem;
    /** [hardGames] */
    @Nullable
    protected GameProfile details;
    /** [gamePrices] */
    @Nullable
    protected GameProfile summary;
    /** [easyKoef] */
    @Nullable
    protected Float price;
    /** [mediumKoef] */
    @Nullable
    protected Float rate;
    /** [hardKoef] */
    @Nullable
    protected Float weight;
    /** [easyScore] */
    @Nullable
    protected String subtitle;
    /** [mediumScore] */
    @Nullable
    protected String label;
    /** [hardScore] */
    @Nullable
    protected String description;
    /** [achieveScore] */
    @Nullable
    protected Integer count;
    /** [totalScore] */
    @Nullable
    protected Integer quantity;

    /**
     * localFieldCount is handed unchanged to ViewDataBinding, which sizes its tracking of observed
     * fields by it. The concrete subclass supplies this number together with the inflated root
     * view.
     */
    protected StatsDetailBindingBase(@Nullable DataBindingComponent bindingComponent, @NonNull View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    /**
     * Each setter fills the field of the same name and accepts null.
     */
    public abstract void setPrimaryItem(@Nullable GameProfile primaryItem);

    public abstract void setSecondaryItem(@Nullable GameProfile secondaryItem);

    public abstract void setDetails(@Nullable GameProfile details);

    public abstract void setSummary(@Nullable GameProfile summary);

    public abstract void setPrice(@Nullable Float price);

    public abstract void setRate(@Nullable Float rate);

    public abstract void setWeight(@Nullable Float weight);

    public abstract void setSubtitle(@Nullable String subtitle);

    public abstract void setLabel(@Nullable String label);

    public abstract void setDescription(@Nullable String description);

    public abstract void setCount(@Nullable Integer count);

    public abstract void setQuantity(@Nullable Integer quantity);
}
