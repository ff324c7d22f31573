/*
 * Matches a rule when the given visitor or a ConditionVisitor bound to this matcher accepts it.
 */
package com.apptimize;

public class SingleConditionMatcher extends EitherConditionMatcher
{
    public SingleConditionMatcher( Visitor visitor )
    {
        super( visitor, null );
        this.second = new ConditionVisitor( this );
    }
}
