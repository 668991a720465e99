/*
 * Plain data holder for an achievement, with id fields, creation and related dates, a tag, an
 * icon, and English and Russian texts.
 */
package org.zalvario.games.longnards.rest.model;

import java.util.Date;

public class Achievement {

    public Long id;

    public Long _id;

    public Date dateCreated;

    public Date dateRelated;

    public String tag;

    public String icon;

    public String name;

    public String description;
    
    public String nameRu;

    public String descriptionRu;

}
