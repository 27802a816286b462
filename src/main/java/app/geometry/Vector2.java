/*
 * Provides a mutable 2D float vector. add, addVector, set, copy and subtract change the vector in
 * place and return it so calls can chain, and length gives its size by Pythagoras.
 */
package app.geometry;

public class Vector2 {
    public float x;
    public float y;

    /**
     * Both parts stay at the float default of 0.
     */
    public Vector2(){

    }

    public Vector2(float x, float y){
        this.x = x;
        this.y = y;
    }

    public Vector2 add(float x, float y){
        this.x += x;
        this.y += y;
        return this;
    }

    public Vector2 addVector(Vector2 pos){
        this.x += pos.x;
        this.y += pos.y;
        return this;
    }

    public float length(){
        return (float)Math.sqrt(this.x* this.x + this.y * this.y);
    }

    public Vector2 set(float x, float y){
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2 copy(Vector2 src){
        this.x = src.x;
        this.y = src.y;
        return this;
    }


    public Vector2 subtract(float dx, float dy){
        this.x -= dx;
        this.y -= dy;
        return this;
    }

}
