package com.fenterio.spp.hostmodule.api;

/**
 * This abstract class defines the basic contract for a Builder object.
 *
 * @param <Builder>
 *            The type of the Builder object this object will build.
 * @param <ObjectToBuild>
 *            The type of object this Builder will build.
 */
public abstract class AbstractBuilderBase<Builder, ObjectToBuild> {

    /**
     * This method must be implemented in each subclass.
     *
     * It is responsible for returning and instance of the concrete builder class this is currently in use. This is a
     * standard convenience method for Builders implemented with Generics recursion.
     *
     * @return The concrete instance of this builder.
     */
    protected abstract Builder self();

    /**
     * This method must be implemented in each subclass.
     *
     * It is responsible for copying all of the parameters in a already built object into this Builder.
     *
     * @param origin
     *            The object this Builder is modeled after.
     */
    protected abstract void copyAllValues(ObjectToBuild origin);
}
