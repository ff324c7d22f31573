package com.apptimize;

public class SingleConditionMatcher extends EitherConditionMatcher
{
    public SingleConditionMatcher( Visitor stateSource )
    {
        super( stateSource, null );
        this.second = new ConditionVisitor( this );
    }
}
